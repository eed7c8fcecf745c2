/*
 * Exercises labels through the program's screens: creation from the drawer's add dialog, renaming
 * and reordering in LabelEditActivity, assignment through LabelSelectActivity, listing through the
 * drawer and LabelNoteActivity, and deletion through a confirm dialog. Three smaller tests call
 * LabelDao directly. Each screen is reached by taking the intent the previous activity started and
 * building that activity with Robolectric, so every step depends on the one before it having just
 * started that activity. Loading and saving finish after the clicks, so the helpers find views by
 * the text they show and poll with await, running the main looper between checks.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import net.calrorex.notes.activity.LabelEditActivity;
import net.calrorex.notes.activity.LabelNoteActivity;
import net.calrorex.notes.activity.LabelSelectActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;

import app.dao.LabelDao;
import app.dao.NoteDao;
import app.dialog.RenameLabelDialog;
import app.notes.list.LabelNoteFragment;
import app.notes.list.NoteListFragment2;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteUtils;
import drag.DragMoveListener;

/** A13: labels are created, renamed, reordered, assigned, listed and deleted from the program's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelsTest {

    @Test
    public void labelsFromTheDrawer() throws Exception {
        // Four notes exist before the main screen starts. Delta never gets a label, so it must
        // stay out of the filtered lists.
        Note alpha = note("Alpha");
        Note beta = note("Beta");
        Note gamma = note("Gamma");
        note("Delta");
        MainActivity main = ProgramStart.startMain();
        // These counts are taken before any label is created, so later checks compare against
        // whatever labels and notes are already there.
        int seeded = LabelDao.getInstance().getLabelsWithNoteCount().size();
        int allNotes = NoteDao.getInstance().getNoteCount(Label.ALL_NOTE);

        // create two labels from the drawer; a second "Trips" is refused
        createFromDrawer(main, "Trips");
        createFromDrawer(main, "Garden");
        // A duplicate title leaves the add dialog open and creates no label, so the dialog
        // returned for the second Trips is still showing.
        Dialog refused = createFromDrawer(main, "Trips");
        assertTrue(refused.isShowing());
        refused.dismiss();
        // Only the two distinct titles were added.
        assertEquals(seeded + 2, LabelDao.getInstance().getLabelsWithNoteCount().size());

        // rename "Garden" and move it above "Trips" in the label editor
        main.openDrawer();
        main.findViewById(R.id.left_menu_edit_labels).performClick();
        LabelEditActivity edit = start(main, LabelEditActivity.class);
        RecyclerView labels = edit.findViewById(R.id.recyclerView);
        // The editor is expected to list seeded + 3 rows, one more than the number of labels after
        // the two were added.
        await(() -> labels.getAdapter().getItemCount() == seeded + 3);
        labelMenu(row(labels, "Garden"), 0);
        RenameLabelDialog rename = findFragment(edit, RenameLabelDialog.class);
        ((EditText) rename.getView().findViewById(R.id.editText)).setText("Yard");
        // The rename is checked in the DAO first, and then the list is polled until a row shows
        // the new title.
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        assertNotNull(label("Yard"));
        await(() -> row(labels, "Yard") != null);
        ((DragMoveListener) labels.getAdapter()).onItemMove(
                labels.getChildAdapterPosition(row(labels, "Yard")), labels.getChildAdapterPosition(row(labels, "Trips")));
        await(() -> label("Yard").getSort() < label("Trips").getSort());
        // refreshData reloads the editor's rows so that the on-screen order follows the saved
        // sorts.
        edit.refreshData();
        await(() -> labels.getChildAdapterPosition(row(labels, "Yard")) < labels.getChildAdapterPosition(row(labels, "Trips")));
        ProgramStart.screenshot(edit, "labels-edit");

        // "Trips" on two notes from the list and on one more from the select screen of a single note
        NoteListFragment2 list = (NoteListFragment2) main.getCurrentFragment();
        RecyclerView notes = list.getView().findViewById(R.id.recyclerView);
        main.closeDrawer();
        await(() -> row(notes, "Alpha") != null && row(notes, "Beta") != null);
        // The long click starts selection with Alpha, and the plain click on Beta then adds it to
        // the selection, so the bottom menu acts on both notes.
        row(notes, "Alpha").findViewById(R.id.foreground).performLongClick();
        row(notes, "Beta").findViewById(R.id.foreground).performClick();
        list.getView().findViewById(R.id.bottom_menu_add_label).performClick();
        selectLabel(start(main, LabelSelectActivity.class), "Trips");
        // Gamma gets its label from LabelSelectActivity opened directly for that one note.
        LabelSelectActivity.open(main, gamma, 12000);
        selectLabel(start(main, LabelSelectActivity.class), "Trips");
        Label trips = label("Trips");
        // Alpha and Beta each carry exactly the Trips id.
        assertEquals(Collections.singletonList(trips.getId()), LabelDao.getInstance().getLabelIdsByNote(alpha.getId()));
        assertEquals(Collections.singletonList(trips.getId()), LabelDao.getInstance().getLabelIdsByNote(beta.getId()));

        // the drawer row and the label's own screen list exactly those three notes
        main.openDrawer();
        // The drawer is the fragment in R.id.main_menu, and its own list holds the label rows.
        RecyclerView drawer = main.getSupportFragmentManager().findFragmentById(R.id.main_menu).getView().findViewById(R.id.recyclerView);
        await(() -> row(drawer, "Trips") != null);
        row(drawer, "Trips").performClick();
        // Clicking the drawer row swaps the main screen's fragment, so the current fragment is
        // read only after idling.
        ProgramStart.idle();
        RecyclerView filtered = main.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        // The filtered list shows three notes, Alpha, Beta and Gamma, and leaves Delta out.
        await(() -> filtered.getAdapter().getItemCount() == 3);
        assertNotNull(row(filtered, "Gamma"));
        // The label editor from earlier is reused, and it is refreshed so that its rows are
        // current before Trips is clicked there to open LabelNoteActivity.
        edit.refreshData();
        await(() -> row(labels, "Trips") != null);
        row(labels, "Trips").performClick();
        LabelNoteActivity labelNotes = start(edit, LabelNoteActivity.class);
        LabelNoteFragment fragment = findFragment(labelNotes, LabelNoteFragment.class);
        RecyclerView labelled = fragment.getView().findViewById(R.id.recyclerView);
        await(() -> labelled.getAdapter().getItemCount() == 3);
        ProgramStart.screenshot(labelNotes, "labels-trips-notes");

        // delete "Trips": the notes stay, their mappings go
        labelMenu(row(labels, "Trips"), 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), edit.getString(R.string.delete));
        // Deletion finishes in the background, so the test polls until both the label and Alpha's
        // mapping are gone.
        await(() -> LabelDao.getInstance().getLabelById(trips.getId()) == null
                && LabelDao.getInstance().getLabelIdsByNote(alpha.getId()).isEmpty());
        assertNotNull(NoteDao.getInstance().getNote(alpha.getId()));
        // The note total is unchanged, and since Trips was the only label ever assigned, no
        // note-label mapping is left at all.
        assertEquals(allNotes, NoteDao.getInstance().getNoteCount(Label.ALL_NOTE));
        assertTrue(LabelDao.getInstance().getAllNoteMaps().isEmpty());
    }

    @Test
    public void droppedLabelRowIsOpaqueAgain() throws Exception {
        LabelDao.getInstance().createLabel(LabelFactory.createNamedLabel("Errands"));
        MainActivity main = ProgramStart.startMain();
        main.openDrawer();
        main.findViewById(R.id.left_menu_edit_labels).performClick();
        RecyclerView labels = start(main, LabelEditActivity.class).findViewById(R.id.recyclerView);
        await(() -> row(labels, "Errands") != null);
        View errands = row(labels, "Errands");
        // getX and getY are relative to the list, so this is the row's centre in the list's own
        // coordinates, which is where the events are dispatched.
        float x = errands.getX() + errands.getWidth() / 2f;
        float y = errands.getY() + errands.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // a long press picks the row up, releasing it drops it in place
        labels.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second of looper time counts as a long press, and the picked-up row is
        // then drawn at half alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.5f, errands.getAlpha(), 0f);
        // The ACTION_UP reuses the same down time so that it ends the same gesture; once the
        // looper runs, the row's alpha is back to 1.
        labels.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, errands.getAlpha(), 0f);
    }

    @Test
    public void duplicateTitleIsFoundExactly() {
        LabelDao dao = LabelDao.getInstance();
        // createLabel returns true once the label is stored.
        assertTrue(dao.createLabel(LabelFactory.createNamedLabel("Trips")));
        assertTrue(dao.isTitleExists("Trips"));
        assertFalse(dao.isTitleExists("work"));
        assertFalse(dao.isTitleExists("Work "));
    }

    @Test
    public void deletingALabelKeepsItsNotes() {
        Note note = note("Kept");
        Label trips = LabelFactory.createNamedLabel("Trips");
        Label garden = LabelFactory.createNamedLabel("Garden");
        LabelDao.getInstance().createLabel(trips);
        LabelDao.getInstance().createLabel(garden);
        // saveNoteLabels takes a map from a note id to a set of label ids, and here the one note
        // gets both labels.
        java.util.Map<Long, java.util.Set<Long>> map = new java.util.HashMap<>();
        map.put(note.getId(), new java.util.HashSet<>(java.util.Arrays.asList(trips.getId(), garden.getId())));
        LabelDao.getInstance().saveNoteLabels(map);

        LabelDao.getInstance().deleteLabel(trips);

        assertNotNull(NoteDao.getInstance().getNote(note.getId()));
        // Only the Trips mapping goes away with its label, and Garden stays on the note.
        assertEquals(Collections.singletonList(garden.getId()), LabelDao.getInstance().getLabelIdsByNote(note.getId()));
    }

    private static Note note(String title) {
        // The note is stored directly through NoteDao, with a text body holding its title and an
        // empty list as the second argument.
        Note note = NoteUtils.createNote();
        note.setTitle(title);
        note.setData(NoteRawJsonUtil.toJson(EditorContentFactory.createTextList(title)));
        NoteDao.getInstance().createNote(note, new ArrayList<Long>());
        return note;
    }

    private static Label label(String title) {
        // Matches titles exactly and returns the first match, or null when no label has that
        // title.
        for (Label label : LabelDao.getInstance().getLabelsWithNoteCount()) {
            if (title.equals(label.getTitle())) {
                return label;
            }
        }
        return null;
    }

    private static Dialog createFromDrawer(MainActivity main, String title) {
        // the drawer's click guard lets one click through per 680 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.openDrawer();
        main.findViewById(R.id.left_menu_add_labels).performClick();
        ProgramStart.idle();
        // The add dialog is the latest dialog shown. It is returned so that a caller can tell
        // whether it stayed open after OK.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(title);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ProgramStart.idle();
        return dialog;
    }

    /** Opens a label row's menu and picks item 0 (rename) or 1 (delete). */
    private static void labelMenu(View row, int item) {
        row.findViewById(R.id.more).performClick();
        // The row's menu is the latest PopupWindow, and a ListView inside its content holds the
        // items.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = find(popup.getContentView(), ListView.class);
        // performItemClick with the child at that index acts as a tap on that menu item.
        menu.performItemClick(menu.getChildAt(item), item, item);
        ProgramStart.idle();
    }

    private static void selectLabel(LabelSelectActivity select, String title) throws Exception {
        RecyclerView list = select.findViewById(R.id.recycler_view);
        ((CheckBox) row(list, title).findViewById(R.id.item_label_select_check)).setChecked(true);
        ProgramStart.screenshot(select, "labels-select");
        select.onBackPressed();
        ProgramStart.idle();
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent out of the queue, so each started intent can be
        // taken once. setup creates, starts and resumes the activity built from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        ProgramStart.idle();
        return activity;
    }

    private static <T extends Fragment> T findFragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // Idles first so that pending fragment transactions are committed. Throws AssertionError
        // instead of returning null.
        ProgramStart.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list row that shows the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Runs 50 ms of main-looper time before searching, so row lookups inside await also move
        // pending UI work along. Only attached children are searched, so a row scrolled off screen
        // is not found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // The match uses contains, so a title that appears inside another row's text also matches,
        // and the first such row wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    private static void clickText(View view, String text) {
        List<View> found = new ArrayList<>();
        collectClickable(view, text, found);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    private static void collectClickable(View view, String text, List<View> found) {
        // Only TextViews with click listeners whose whole text equals the given text are
        // collected, so clickText fails when no button or more than one button shows that text.
        if (view instanceof TextView && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickable(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants, otherwise null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper while background work finishes. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds of wall-clock time. Each round runs 100 ms of looper time and
        // then sleeps 20 ms so that background threads can make progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
