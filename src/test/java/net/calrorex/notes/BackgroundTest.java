/*
 * Robolectric tests that drive the app's own screens to set a note's background: a preset colour
 * for one note in the editor and then for two notes selected in the list, and a picture of one's
 * own adjusted for opacity and blur. Each test writes its notes straight to the database, starts
 * the main activity, and taps rows, buttons and dialog cells through the helpers below. After each
 * step it polls the database or the views until the change shows, since saving and loading run off
 * the main thread. The helpers keep no state between calls, and the Before hook clears the shared
 * save pool ahead of every test.
 */
package net.calrorex.notes;

import static net.calrorex.notes.EditorTest.waitFor;
import static net.calrorex.notes.EditorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.view.SeekBar;
import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.NoteSaveHelper;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.task.notes.R;

import net.calrorex.notes.activity.ImageEditActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import app.background.NoteBgDialog;
import app.common.NoteBackground;
import app.dao.CoverDao;
import app.dao.NoteDao;
import app.theme2.MaterialCatalog;

/** A18: a preset background picked in the editor and for two notes from the list; a picture of one's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /**
     * Page indexes in the background dialog's view pager; pick also hands COLOR_TAB to
     * MaterialCatalog.materialsForType, so there the same number acts as the material type.
     */
    private static final int COLOR_TAB = 2;
    private static final int CUSTOM_TAB = 8;

    /**
     * The editor saves on one static single-thread pool whose looper thread outlives a test;
     * Robolectric resets that looper's queue after each test, and it then sleeps through new
     * messages. A test that edits starts the pool afresh.
     */
    @Before
    public void freshSavePool() throws Exception {
        // This depends on the private field being named sharedExecutor; if it is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Field pool = NoteSaveHelper.class.getDeclaredField("sharedExecutor");
        pool.setAccessible(true);
        pool.set(null, null);
    }

    @Test
    public void presetForOneNoteThenTwo() throws Exception {
        // The notes are stored before the main activity starts, so the list has them when it first
        // loads.
        Note alpha = note("Alpha");
        Note beta = note("Beta");
        MainActivity main = ProgramStart.startMain();

        // In the editor: the colour tab, the fourth colour.
        NoteEditActivity editor = openFromList(main, "Alpha");
        press(editor.findViewById(R.id.open_background));
        DialogFragment dialog = dialog(editor.getSupportFragmentManager(), "DialogNoteBg");
        pick(dialog, COLOR_TAB, NoteBackground.COLOR4);
        ProgramStart.shot(dialog.getDialog().getWindow().getDecorView(), "background-dialog");
        dialog.dismiss();
        press(editor.findViewById(R.id.menu_save));
        // Saving runs on the pool, so the test polls the stored cover id instead of asserting
        // straight after the tap.
        waitFor(() -> NoteDao.getInstance().getNote(alpha.getId()).getCoverId() == NoteBackground.COLOR4.getId());
        assertEquals(NoteBackground.COLOR4.getId(), NoteDao.getInstance().getNote(alpha.getId()).getCoverId());

        // Reopened, the editor draws it.
        editor = openFromList(main, "Alpha");
        int green = editor.getColor(R.color.note_bg_color_04);
        ImageView background = editor.findViewById(R.id.main_bg);
        waitFor(() -> background.getDrawable() instanceof ColorDrawable && ((ColorDrawable) background.getDrawable()).getColor() == green);
        assertEquals(green, ((ColorDrawable) background.getDrawable()).getColor());
        Bitmap screen = ProgramStart.shot(editor.getWindow().getDecorView(), "background-editor");
        // Besides the drawable, one pixel of the rendered window must be green; on an
        // 800-pixel-high window this samples y = 600, at half the width.
        assertEquals(green, screen.getPixel(screen.getWidth() / 2, screen.getHeight() * 3 / 4));
        press(editor.findViewById(R.id.menu_save));
        waitFor(editor::isFinishing);
        // The editor closing sends the list off to reload, and settle waits for that before rows
        // are looked up again.
        settle();

        // From the list: both notes selected, the fifth colour.
        row(main, "Alpha").performLongClick();
        ProgramStart.idle();
        press(row(main, "Beta"));
        ProgramStart.idle();
        press(main.getCurrentFragment().getView().findViewById(R.id.bottom_menu_color));
        // The list's colour button opens the dialog under the tag "material"; dialog still checks
        // that it is a NoteBgDialog.
        dialog = dialog(main.getSupportFragmentManager(), "material");
        pick(dialog, COLOR_TAB, NoteBackground.COLOR5);
        // One pick covers both notes, so the wait holds until both rows carry the new id.
        waitFor(() -> NoteDao.getInstance().getNote(beta.getId()).getCoverId() == NoteBackground.COLOR5.getId()
                && NoteDao.getInstance().getNote(alpha.getId()).getCoverId() == NoteBackground.COLOR5.getId());
        assertEquals(NoteBackground.COLOR5.getId(), NoteDao.getInstance().getNote(alpha.getId()).getCoverId());
        assertEquals(NoteBackground.COLOR5.getId(), NoteDao.getInstance().getNote(beta.getId()).getCoverId());
        dialog.dismiss();
        ProgramStart.idle();
        ProgramStart.shot(main.getWindow().getDecorView(), "background-list");
    }

    @Test
    public void customPictureWithOpacityAndBlur() throws Exception {
        Note gamma = note("Gamma");
        // The test picture goes in the app's cache directory, and the picker's answer points the
        // editor at it as a file Uri.
        File picture = halfBlackHalfWhite(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        MainActivity main = ProgramStart.startMain();
        NoteEditActivity editor = openFromList(main, "Gamma");
        press(editor.findViewById(R.id.open_background));
        NoteBgDialog dialog = (NoteBgDialog) dialog(editor.getSupportFragmentManager(), "DialogNoteBg");
        ViewPager pager = dialog.getDialog().findViewById(R.id.viewPager);
        pager.setCurrentItem(CUSTOM_TAB, false);
        // Switching pages without animation still leaves the page's fragment to be built, so its
        // view is awaited before use.
        waitFor(() -> dialog.getFragmentAt(CUSTOM_TAB).getView() != null);
        View page = dialog.getFragmentAt(CUSTOM_TAB).getView();
        waitFor(() -> page.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE);
        press(page.findViewById(R.id.iv_add_gallery));
        ProgramStart.idle();

        // The system picker answers with the picture; the cover editor opens on it.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // peek leaves the cover editor's intent in the queue, so the next line can still take it.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The cover editor is built by hand from the captured intent, because Robolectric does not
        // start activities from intents itself.
        ImageEditActivity imageEdit = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        ImageView image = imageEdit.findViewById(R.id.main_bg);
        waitFor(() -> image.getDrawable() != null);

        // Half opacity and half blur, dragged as a person would, then saved.
        SeekBar opacity = imageEdit.findViewById(R.id.opacity_seekbar);
        SeekBar blur = imageEdit.findViewById(R.id.ambiguity_seekbar);
        drag(opacity, 0.5f);
        drag(blur, 0.5f);
        assertEquals("50%", ((TextView) imageEdit.findViewById(R.id.opacity_text)).getText().toString());
        assertEquals("50%", ((TextView) imageEdit.findViewById(R.id.ambiguity_text)).getText().toString());
        waitFor(() -> isBlurred(((BitmapDrawable) image.getDrawable()).getBitmap()));
        ProgramStart.screenshot(imageEdit, "background-custom-edit");
        press(imageEdit.findViewById(R.id.crop_image_save));
        waitFor(imageEdit::isFinishing);
        // The cover editor's result code and intent are passed back to the editor by hand, just as
        // the picker's were.
        shadowOf(editor).receiveResult(edit, shadowOf(imageEdit).getResultCode(), shadowOf(imageEdit).getResultIntent());
        ProgramStart.idle();

        // The cover file: the picture at half opacity, blurred; a cover row; the note uses it.
        String path = shadowOf(imageEdit).getResultIntent().getStringExtra("EXTRA_DATA");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Half opacity of 255 is 127.5, so 128 is expected, give or take 2 for rounding; a quarter
        // of the way across falls inside the black half.
        assertEquals(128, Color.alpha(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)), 2);
        assertTrue("not blurred", isBlurred(saved));
        // The first cover row of type "note" must point at the same file that the cover editor
        // returned.
        assertEquals(path, CoverDao.getInstance().queryCoversByType("note").get(0).getPath());
        ProgramStart.shot(dialog.getDialog().getWindow().getDecorView(), "background-custom-dialog");
        dialog.dismiss();
        press(editor.findViewById(R.id.menu_save));
        waitFor(() -> path.equals(NoteDao.getInstance().getNote(gamma.getId()).getCoverPath()));
        Note stored = NoteDao.getInstance().getNote(gamma.getId());
        // A custom picture is stored as cover id -1 together with the file path, not as a preset
        // id.
        assertEquals(-1, stored.getCoverId());
        assertEquals(path, stored.getCoverPath());
        ProgramStart.idle();
        ProgramStart.shot(main.getWindow().getDecorView(), "background-custom-list");
    }

    /** A black left half and a white right half. */
    private static File halfBlackHalfWhite(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A new Paint fills in opaque black by default, so x 0 to 100 turns black over the white.
        new Canvas(bitmap).drawRect(0, 0, 100, 200, new android.graphics.Paint());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Blurred, the sharp edge in the middle turns into a run of greys. */
    private static boolean isBlurred(Bitmap bitmap) {
        // Only the middle row is scanned; the untouched picture has just 0 or 255 there, which
        // gives no greys, while a blur gives a ramp across the edge.
        int y = bitmap.getHeight() / 2;
        int greys = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int red = Color.red(bitmap.getPixel(x, y));
            if (red > 40 && red < 215) {
                greys++;
            }
        }
        // Four greys is the threshold, so a single rounded pixel on the edge does not count as a
        // blur.
        return greys >= 4;
    }

    /** Touches the bar and moves to the fraction of its track, as a finger does. */
    private static void drag(SeekBar bar, float fraction) {
        float y = bar.getHeight() / 2f;
        // The point is measured along the track between the paddings: width 300 and paddings of 20
        // at 0.5 give x = 20 + 260 × 0.5 = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long now = android.os.SystemClock.uptimeMillis();
        // Down, move and up all land on the same point, 50 ms apart, so the bar jumps to that spot
        // as a tap and hold would move it.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the bar posted, such as updating the percentage label.
        ProgramStart.idle();
    }

    private static Note note(String title) {
        Note note = app.prefs.store.NoteUtils.createNote();
        note.setTitle(title);
        // The body is a text list holding the title, so the editor has content to bind when it
        // opens the note.
        note.setData(NoteRawJsonUtil.toJson(EditorContentFactory.createTextList(title)));
        NoteDao.getInstance().createNote(note, new ArrayList<>());
        return note;
    }

    /** Taps the list row of the note with this title and opens the editor it starts. */
    static NoteEditActivity openFromList(MainActivity main, String title) {
        // The loop drains every intent started before, so the intent read after the tap is the one
        // this tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // forgets what was started before
        }
        press(row(main, title));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
        // The note is read from the database and bound once the loading bar goes.
        waitFor(() -> editor.findViewById(R.id.loading).getVisibility() == View.GONE
                && ((RecyclerView) editor.findViewById(R.id.recyclerView)).getChildCount() > 1);
        return editor;
    }

    private static View row(MainActivity main, String title) {
        RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        // A one-slot array lets the lambda hand the found view out.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.item_note_title);
                if (text != null && title.contentEquals(text.getText())) {
                    // The row's foreground view is returned, because that is the view tapped or
                    // long-pressed as the row.
                    found[0] = list.getChildAt(i).findViewById(R.id.foreground);
                    return true;
                }
            }
            return false;
        });
        // The message names the missing title if no row matched.
        assertNotNull("no row " + title, found[0]);
        return found[0];
    }

    private static DialogFragment dialog(FragmentManager manager, String tag) {
        waitFor(() -> manager.findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        // Both the editor's dialog and the list's dialog are expected to be NoteBgDialog, whatever
        // their tag.
        assertTrue(dialog instanceof NoteBgDialog);
        return dialog;
    }

    /** Switches the dialog to the tab and taps the background's cell. */
    private static void pick(DialogFragment dialog, int tab, NoteBackground background) {
        ViewPager pager = dialog.getDialog().findViewById(R.id.viewPager);
        pager.setCurrentItem(tab, false);
        ProgramStart.idle();
        // The cell's adapter position is the background's index in the tab's material list, so the
        // grid must keep the catalogue's order.
        int position = MaterialCatalog.materialsForType(tab).indexOf(background);
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            View page = ((NoteBgDialog) dialog).getFragmentAt(tab).getView();
            grid[0] = page == null ? null : page.findViewById(R.id.recyclerView);
            // A view holder exists only once that cell has been laid out, so the wait covers both
            // building the page and laying out the grid.
            return grid[0] != null && grid[0].findViewHolderForAdapterPosition(position) != null;
        });
        press(grid[0].findViewHolderForAdapterPosition(position).itemView);
        ProgramStart.idle();
    }

    /** Lets background work finish and its results (a reloaded list) reach the screen. */
    static void settle() throws InterruptedException {
        // Fifty rounds of a 20 ms sleep and an idle come to about a second: worker threads get
        // time to post their results, and the main looper runs them.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ProgramStart.idle();
        }
    }
}
