/*
 * Runs a local ResourceFileServer over the font files in stubs/resserver/files and points
 * ResourceUpdater at it through a system property. The test then walks a note's font through the
 * editor: first a built-in font from the font panel, then a catalogue font that FontStoreActivity
 * downloads, unpacks and returns as its activity result. Each step waits for the font name saved
 * in NoteDao or for files on disk, because saving and downloading finish after the clicks.
 * fontPanel has to run before any panel row is pressed, since it reports a keyboard and opens the
 * typeface list.
 */
package net.calrorex.notes;

import static net.calrorex.notes.BackgroundTest.openFromList;
import static net.calrorex.notes.EditorTest.waitFor;
import static net.calrorex.notes.EditorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.activity.FontStoreActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.NoteSaveHelper;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import app.dao.NoteDao;
import app.theme2.ThemeConfig;
import app.rendanex.FontDao;
import notes.resource.ResourceUpdater;
import resserver.ResourceFileServer;

/** A23: a panel font and a store font from the shipped catalogue, downloaded from the (local) font server, used by a note. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontStoreTest {

    /**
     * Started before and stopped after each test; its origin prefixes the download URL that the
     * test checks.
     */
    private ResourceFileServer server;

    /** Starts the font server on the shipped font files; the editor's save pool is started afresh (see BackgroundTest). */
    @Before
    public void startServer() throws Exception {
        // Nulling the static field by reflection leaves NoteSaveHelper without any pool from an
        // earlier test in the same JVM.
        Field pool = NoteSaveHelper.class.getDeclaredField("sharedExecutor");
        pool.setAccessible(true);
        pool.set(null, null);
        server = ResourceFileServer.start(new File("stubs/resserver/files"));
        // ResourceUpdater reads the server origin from this property, so it is set before any
        // activity starts, and stopServer clears it again.
        System.setProperty(ResourceUpdater.SERVER_PROPERTY, server.getOrigin());
    }

    @After
    public void stopServer() {
        System.clearProperty(ResourceUpdater.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void storeFontOnNote() throws Exception {
        // The note is stored in NoteDao before the main screen starts, so the list already shows
        // it.
        Note delta = note("Delta");
        MainActivity main = ProgramStart.startMain();
        NoteEditActivity editor = openFromList(main, "Delta");
        RecyclerView fonts = fontPanel(editor);

        // A built-in font picked in the panel (row 1, after "system") is applied and saved.
        press(fonts.findViewHolderForAdapterPosition(1).itemView);
        // The save runs after the tap, so the stored font name is polled until it equals the first
        // entry of ThemeConfig.fontPaths.
        waitFor(() -> ThemeConfig.fontPaths[0].equals(NoteDao.getInstance().getNote(delta.getId()).getFontName()));
        assertEquals(ThemeConfig.fontPaths[0], NoteDao.getInstance().getNote(delta.getId()).getFontName());
        ProgramStart.screenshot(editor, "font-panel");

        // The panel's last row opens the store.
        fonts.scrollToPosition(fonts.getAdapter().getItemCount() - 1);
        // After scrolling, the last row's holder may not be bound yet, so the test waits for it
        // before pressing it.
        waitFor(() -> fonts.findViewHolderForAdapterPosition(fonts.getAdapter().getItemCount() - 1) != null);
        press(fonts.findViewHolderForAdapterPosition(fonts.getAdapter().getItemCount() - 1).itemView);
        // The store is opened for a result, and this same intent is needed later to deliver that
        // result back to the editor.
        Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(FontStoreActivity.class.getName(), open.getComponent().getClassName());

        // In the store: the English page lists the shipped catalogue; a tap downloads and unpacks its first font.
        FontStoreActivity shop = Robolectric.buildActivity(FontStoreActivity.class, open).setup().get();
        // A one-slot array lets the lambda hand the found list back out, because captured locals
        // must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            ViewPager pager = shop.findViewById(R.id.viewPager);
            // The pager may not have a page yet; the first page's rv_font list is read only once
            // that page exists.
            list[0] = pager.getChildCount() == 0 ? null : pager.getChildAt(0).findViewById(R.id.rv_font);
            return list[0] != null && list[0].findViewHolderForAdapterPosition(1) != null;
        });
        // Two catalogue entries are expected on the English page, and row 0 is the one tapped.
        assertEquals(2, list[0].getAdapter().getItemCount());
        View item = list[0].findViewHolderForAdapterPosition(0).itemView;
        item.performClick();
        FontEntity font = FontDao.getInstance().getFontsByLanguage("English").get(0);
        // The first English font's URL is built on the local server's origin, which shows that the
        // property set in startServer took effect.
        assertEquals(server.getOrigin() + "/notes/font/English/Arvo.zip", font.getDownloadUrl());
        // Download and unpacking finish after the click, so the test waits for the unpacked font
        // file, and the downloaded zip at getSavePath must still exist afterwards.
        waitFor(() -> new File(font.getUnzipPath(), "font").exists());
        assertTrue(new File(font.getSavePath()).exists());
        assertTrue(new File(font.getUnzipPath(), "font").exists());
        ProgramStart.screenshot(shop, "font-store");

        // Installed: a second tap chooses it, and the editor's note takes it.
        item.performClick();
        // Once the font is installed, a second tap on the same row finishes the store with a
        // result that names the font as its folder plus font, here Arvo/font.
        assertTrue(shop.isFinishing());
        Intent chosen = shadowOf(shop).getResultIntent();
        assertEquals("Arvo/font", chosen.getStringExtra(FontStoreActivity.EXTRA_FONT_NAME));
        TextView body = editor.findViewById(R.id.recyclerView).findViewById(R.id.edit_text);
        // The typeface from before the result is kept so that the wait can detect a new Typeface
        // set on the note's edit text.
        Typeface before = body.getTypeface();
        shadowOf(editor).receiveResult(open, shadowOf(shop).getResultCode(), chosen);
        waitFor(() -> body.getTypeface() != before);
        assertNotSame(before, body.getTypeface());
        // Pressing save stores the chosen name, which is then read back from NoteDao rather than
        // from the view.
        press(editor.findViewById(R.id.menu_save));
        waitFor(() -> "Arvo/font".equals(NoteDao.getInstance().getNote(delta.getId()).getFontName()));
        assertEquals("Arvo/font", NoteDao.getInstance().getNote(delta.getId()).getFontName());

        // Reopened, the panel shows the note's font chosen (row 1: downloaded fonts follow "system").
        NoteEditActivity reopened = openFromList(main, "Delta");
        ProgramStart.screenshot(reopened, "font-note");
        RecyclerView again = fontPanel(reopened);
        // Selection may be shown only after binding, so the wait checks both that row 1 exists and
        // that it is selected.
        waitFor(() -> again.findViewHolderForAdapterPosition(1) != null && again.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertTrue(again.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    /** The keyboard has been up (it sets the panel's height), then the typeface button: the panel's font list. */
    private static RecyclerView fontPanel(NoteEditActivity editor) throws Exception {
        // onKeyboardChanged is called with 600 and the window's own height before the typeface
        // button is pressed.
        editor.onKeyboardChanged(600, editor.getWindow().getDecorView().getHeight());
        press(editor.findViewById(R.id.edit_typeface));
        RecyclerView fonts = editor.findViewById(R.id.input_style_text_size_layout).findViewById(R.id.edit_size_recycle);
        // A bound row 1 shows that the adapter has laid out at least one font after the system
        // row.
        waitFor(() -> fonts.getAdapter() != null && fonts.findViewHolderForAdapterPosition(1) != null);
        return fonts;
    }

    private static Note note(String title) {
        Note note = app.prefs.store.NoteUtils.createNote();
        note.setTitle(title);
        // The note's rich content is a single text block holding its title, stored as raw JSON.
        note.setData(NoteRawJsonUtil.toJson(EditorContentFactory.createTextList(title)));
        NoteDao.getInstance().createNote(note, new ArrayList<>());
        return note;
    }
}
