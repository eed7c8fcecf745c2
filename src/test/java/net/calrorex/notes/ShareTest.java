/*
 * Tests sending and exporting one note, home-screen shortcuts, and exporting all notes as text,
 * each starting from the main screen. Two shadows fill gaps in Robolectric. RecordingPrintManager
 * keeps the name, adapter and attributes of the print job the program starts. BitmapPdfDocument
 * draws each page on a bitmap and records the text drawn, so writePdf can run the adapter's layout
 * and write steps. setUp grants storage permissions, roots external storage and empties the export
 * folder, so each export expects exactly one file. Menus go through press, menu and
 * clickPopupItem, which wait out the app's ClickThrottle guard.
 */
package net.calrorex.notes;

import static net.calrorex.notes.BackupRestoreTest.openBackupAndSync;
import static net.calrorex.notes.LabelsTest.find;
import static net.calrorex.notes.EditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import net.calrorex.notes.activity.BackupAndSyncActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.AppStorage;
import app.dao.NoteDao;

/** A20, A21, A26 from the program's start: send and export one note, home-screen shortcuts, export all as text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShareTest.RecordingPrintManager.class, ShareTest.BitmapPdfDocument.class})
public class ShareTest {

    /** Robolectric has no print service; this keeps the job the program hands over. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * These hold the most recent print call's arguments. They stay null until the program
         * prints, and nothing shown resets them between tests.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            jobName = name;
            adapter = documentAdapter;
            attributes = printAttributes;
            return null;
        }
    }

    /** Robolectric has no PDF backend: pages are drawn on bitmaps and the text drawn on them is kept. */
    @Implements(PdfDocument.class)
    public static class BitmapPdfDocument {
        /**
         * Pages and text are added by every startPage in the run and never cleared. Checks search
         * the whole text and save page 0.
         */
        static final List<Bitmap> pages = new ArrayList<>();
        static final StringBuilder text = new StringBuilder();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws ReflectiveOperationException {
            // The bitmap takes the page's size from PageInfo and is filled white, so the saved PNG
            // shows the page as drawn.
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            pages.add(page);
            // Overrides the three text-drawing calls so the string lands in text whichever path
            // the layout takes. Each call adds one line, and the glyphs are still drawn through
            // super.
            Canvas canvas = new Canvas(page) {
                @Override
                public void drawText(String s, float x, float y, Paint paint) {
                    text.append(s).append('\n');
                    super.drawText(s, x, y, paint);
                }

                @Override
                public void drawTextRun(CharSequence s, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
                    // The CharSequence form appends characters start to end. The char[] form
                    // appends count characters from index, the offset-and-length form of
                    // StringBuilder.append.
                    text.append(s, start, end).append('\n');
                    super.drawTextRun(s, start, end, contextStart, contextEnd, x, y, isRtl, paint);
                }

                @Override
                public void drawTextRun(char[] s, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
                    text.append(s, index, count).append('\n');
                    super.drawTextRun(s, index, count, contextIndex, contextCount, x, y, isRtl, paint);
                }
            };
            // Page has no public constructor, so it is built by reflection around the recording
            // canvas. Drawing on the page's canvas then goes through the overrides above.
            Constructor<PdfDocument.Page> constructor = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            constructor.setAccessible(true);
            return constructor.newInstance(canvas, info);
        }

        /**
         * finishPage, writeTo and close do nothing. No PDF bytes are written, and only the
         * recorded text and page bitmaps are checked.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) {
        }

        @Implementation
        protected void close() {
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front, so the exports run without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public folders (DCIM, Documents) sit in the storage root.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Afterwards, external storage's root is the folder that holds DCIM.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // Emptying the folder makes a count of one mean this test's own file. getExportDir must
        // name an existing folder, or listFiles returns null.
        for (File old : new File(AppStorage.getExportDir()).listFiles()) {
            old.delete();
        }
    }

    @Test
    public void sendAndExportOneNote() throws Exception {
        // saveNote takes a title, two lines and a checked item.
        saveNote("Groceries", "bread and butter", "call the baker", "milk");
        NoteEditActivity editor = openFromList(ProgramStart.startMain(), "Groceries");
        ProgramStart.screenshot(editor, "share-editor");

        // Send as text: a share intent holding the title, the lines and the checklist item.
        menu(editor, R.id.open_send_menu, R.id.menu_send_as_text);
        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String sent = send.getStringExtra(Intent.EXTRA_TEXT);
        // In the sent text the title and each line follow one another after a single newline, with
        // the checklist item last.
        assertTrue(sent, sent.startsWith("Groceries\nbread and butter\ncall the baker\nmilk"));

        // Export as text: a file in the export folder.
        menu(editor, R.id.open_export_menu, R.id.menu_export_txt);
        File dir = new File(AppStorage.getExportDir());
        // Polls until the folder holds exactly one non-empty file.
        waitFor(() -> dir.list().length == 1 && dir.listFiles()[0].length() > 0);
        String text = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        // The exported file puts a blank line after the title, unlike the sent text. The item is
        // checked with contains, so any text around it is not pinned down.
        assertTrue(text, text.contains("Groceries\n\nbread and butter\ncall the baker\n"));
        assertTrue(text, text.contains("milk"));

        // Export as picture: a media-store image in DCIM/QuickNotes, its bytes a JPEG of the note.
        // The shadow resolver numbers this test's rows from 1, and the picture is its first row.
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        File picture = File.createTempFile("picture", ".jpg");
        // Writes the program makes to this URI go into the temp file, so the image bytes can be
        // decoded afterwards.
        resolver.registerOutputStream(image, new FileOutputStream(picture));
        menu(editor, R.id.open_export_menu, R.id.menu_export_image);
        // The writer sets the row's size once the bytes are written.
        waitFor(() -> !resolver.getUpdateStatements().isEmpty());
        assertEquals(image, resolver.getUpdateStatements().get(0).getUri());
        // The first insert row carries the relative path and the display name; the name must start
        // with the prefix shown and end in .jpg.
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/QuickNotes/", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("QuickNotes_.*\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        // The picture is as wide as the note's root view, so it is drawn at on-screen width.
        assertEquals(editor.getNoteRootView().getWidth(), bitmap.getWidth());
        // target/screens must already exist, because FileOutputStream does not create folders.
        try (FileOutputStream png = new FileOutputStream("target/screens/share-export-picture.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        // Export as PDF: an A4 print job whose adapter draws the note's text on its pages.
        menu(editor, R.id.open_export_menu, R.id.menu_export_pdf);
        // The job name goes in the message, so a mismatch shows the name the program used.
        assertTrue(RecordingPrintManager.jobName, RecordingPrintManager.jobName.matches("QuickNotes_.*\\.pdf"));
        assertEquals(PrintAttributes.MediaSize.ISO_A4, RecordingPrintManager.attributes.getMediaSize());
        writePdf();
        String printed = BitmapPdfDocument.text.toString();
        // Each of the title, two lines and the checklist item must appear somewhere in the drawn
        // text.
        for (String line : new String[] {"Groceries", "bread and butter", "call the baker", "milk"}) {
            assertTrue(printed, printed.contains(line));
        }
        try (FileOutputStream png = new FileOutputStream("target/screens/share-export-pdf-page.png")) {
            BitmapPdfDocument.pages.get(0).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void shortcutsOpenTheNoteAndTheChecklistEditor() throws Exception {
        Note note = saveNote("Pinned", "first line", "second line", "item");
        MainActivity main = ProgramStart.startMain();

        // The start added the dynamic shortcuts; the checklist one opens the editor on a checklist.
        ShortcutInfo checklist = null;
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals("shortcut_create_note_list")) {
                checklist = info;
            }
        }
        assertNotNull(checklist);
        NoteEditActivity fromDynamic = openEditor(checklist.getIntent());
        RecyclerView items = fromDynamic.findViewById(R.id.recyclerView);
        // A checkbox in the row at position 1 shows the editor opened on a checklist.
        assertNotNull(items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox));
        ProgramStart.screenshot(fromDynamic, "share-shortcut-checklist");

        // List: select the note, more, home screen: a pinned shortcut that opens this note.
        RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Pinned") != null);
        // A long click selects the note. Then the list's more button opens the popup that holds
        // the home_screen row.
        row(list, "Pinned").findViewById(R.id.foreground).performLongClick();
        press(main.getCurrentFragment().getView().findViewById(R.id.bottom_menu_more));
        clickPopupItem(R.string.home_screen);
        // The pin request lands after the click, so the test waits for it. Exactly one pin proves
        // the click made a single shortcut.
        waitFor(() -> !app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        NoteEditActivity fromPin = openEditor(pinned.get(0).getIntent());
        // The default of 0 cannot equal a saved id.
        assertEquals(note.getId(), fromPin.getIntent().getLongExtra("noteId", 0));
        assertEquals("first line", textAt(fromPin, 1));
    }

    @Test
    public void exportAllWritesOneFileWithEveryNote() throws Exception {
        saveNote("Alpha", "a1", "a2", "a3");
        saveNote("Beta", "b1", "b2", "b3");
        MainActivity main = ProgramStart.startMain();
        BackupAndSyncActivity backup = openBackupAndSync(main);
        backup.findViewById(R.id.pref_export_text).performClick();
        File dir = new File(AppStorage.getExportDir());
        waitFor(() -> dir.list().length == 1 && dir.listFiles()[0].length() > 0);
        String text = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        // In the export of all notes, the title runs straight into the lines and item, with no
        // blank line between them.
        assertTrue(text, text.contains("Alpha\na1\na2\na3\n"));
        assertTrue(text, text.contains("Beta\nb1\nb2\nb3\n"));
    }

    /** A note as the editor saves it: a title entity, two lines and a checked checklist item. */
    private static Note saveNote(String title, String... lines) {
        List<DataEntity> list = new ArrayList<>();
        list.add(entity(EntityType.TEXT_TITLE, title, false));
        list.add(entity(EntityType.TEXT, lines[0], false));
        list.add(entity(EntityType.TEXT, lines[1], false));
        list.add(entity(EntityType.TEXT_CHECK, lines[2], true));
        Note note = new Note();
        note.setTitle(title);
        note.setData(NoteRawJsonUtil.toJson(list));
        NoteDao.getInstance().createNote(note, new ArrayList<>());
        return note;
    }

    private static DataEntity entity(EntityType type, String text, boolean checked) {
        DataEntity e = new DataEntity(type);
        e.setText(text);
        e.setChecked(checked);
        return e;
    }

    private static NoteEditActivity openFromList(MainActivity main, String title) {
        RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        waitFor(() -> row(list, title) != null);
        // press clears the click guard before the tap, then the started intent is taken from the
        // shadow.
        press(row(list, title).findViewById(R.id.foreground));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return openEditor(shadowOf(main).getNextStartedActivity());
    }

    private static NoteEditActivity openEditor(Intent intent) {
        assertEquals(NoteEditActivity.class.getName(), intent.getComponent().getClassName());
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
        // More than one bound row means the editor has loaded the body past its first row.
        waitFor(() -> ((RecyclerView) editor.findViewById(R.id.recyclerView)).getChildCount() > 1);
        return editor;
    }

    private static String textAt(NoteEditActivity editor, int position) {
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edit_text)).getText().toString();
    }

    /** The editor's more menu, then the item opening a submenu, then the submenu's item. */
    private static void menu(NoteEditActivity editor, int submenu, int item) {
        press(editor.findViewById(R.id.menu_more));
        clickPopupItem(submenu);
        clickPopupItem(item);
    }

    /** Clicks the row of the newest popup menu whose id (or title string) is given, after the app's double-tap guard. */
    private static void clickPopupItem(int id) {
        // Waits 700 ms past the guard's last tick before reading the popup, so the click is not
        // swallowed.
        idleFor(700);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each adapter item is a MessageSpec. Its resource id is compared with id, so either a
            // menu id or a string id such as home_screen works.
            if (((app.message.MessageSpec) rows.getAdapter().getItem(i)).getResId() == id) {
                // getView with a null convert view builds a fresh row to pass as the clicked view.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                ProgramStart.idle();
                return;
            }
        }
        // No matching row fails the test with the id that was asked for.
        throw new AssertionError("no popup row " + id);
    }

    /** Lays the job out and writes it, as the save-as-PDF service does with its resolution and margins. */
    private static void writePdf() throws Exception {
        PrintDocumentAdapter adapter = RecordingPrintManager.adapter;
        // Keeps the program's media size and colour mode, and adds a 300×300 dpi resolution with
        // no margins.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(RecordingPrintManager.attributes.getMediaSize())
                .setColorMode(RecordingPrintManager.attributes.getColorMode())
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Old attributes are null, as on a first layout. info[0] is read right after, so onLayout
        // must call back before returning.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                info[0] = documentInfo;
            }
        }, new Bundle());
        // The laid-out document must carry the print job's name.
        assertEquals(RecordingPrintManager.jobName, info[0].getName());
        ParcelFileDescriptor out = ParcelFileDescriptor.open(File.createTempFile("note", ".pdf"), ParcelFileDescriptor.MODE_READ_WRITE);
        String[] result = new String[1];
        // ALL_PAGES asks for every page. Writing may finish later, so the wait covers either
        // callback, and a failure keeps its message.
        adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                result[0] = "finished";
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                result[0] = "failed: " + error;
            }
        });
        waitFor(() -> result[0] != null);
        out.close();
        assertEquals("finished", result[0]);
    }

    /** The list row that shows the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched; a row scrolled off screen gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    // Depth-first over the view tree. contentEquals compares characters only, so styled text still
    // matches.
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks past the app's double-tap guard (ClickThrottle), as a person would. */
    private static void press(View view) {
        EditorTest.press(view);
        ProgramStart.idle();
    }

    /** Lets the main looper's clock pass beyond the guard's last tick (which may come from an earlier test). */
    private static void idleFor(long ms) {
        // wait is the larger of ms and lastTick + ms − now. With last tick at 10,000, now at
        // 10,200 and ms at 700, wait is max(700, 500) = 700. With a tick left at 12,000 by an
        // earlier test and now at 10,000, wait is 2,700.
        long wait = ms;
        try {
            java.lang.reflect.Field last = app.common.ClickThrottle.class.getDeclaredField("lastTickTime");
            last.setAccessible(true);
            wait = Math.max(wait, last.getLong(null) + ms - SystemClock.elapsedRealtime());
        } catch (ReflectiveOperationException e) {
            // A missing or renamed lastTickTime field fails the test instead of skipping the wait.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
    }
}
