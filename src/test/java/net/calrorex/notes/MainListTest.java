/*
 * Seeds five notes before the main screen starts, then checks three lists. The all-notes list is
 * sorted by title, with the pinned note first and the trashed note left out. Then come the trash
 * and the list of one user label. Titles are read by laying the list out 4000 pixels tall so that
 * rows get bound view holders, and only the seeded titles are kept. The test ends by entering
 * selection mode and pressing delete with nothing selected.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.dao.LabelDao;
import app.dao.NoteDao;
import app.notes.list.NoteListFragment2;
import app.notes.list.TrashNoteFragment;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteUtils;

/** A2: notes stored before the start are listed in the order of the sort setting; drawer rows switch the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainListTest {

    /**
     * Titles of the notes this test seeds; list rows with any other title are ignored.
     */
    private static final List<String> MINE = Arrays.asList("Apple", "Banana", "Cherry", "Damson", "Elder");

    @Test
    public void storedNotesAreListedSortedAndDrawerSwitchesList() throws Exception {
        // Banana and Elder carry the Work label; Cherry is then pinned and Damson trashed.
        Label work = new Label();
        work.setTitle("Work");
        LabelDao.getInstance().createLabel(work);
        note("Banana", work);
        note("Apple", null);
        Note cherry = note("Cherry", null);
        Note damson = note("Damson", null);
        note("Elder", work);
        NoteDao.getInstance().batchSetPinned(Collections.singletonList(cherry), true);
        NoteDao.getInstance().batchSetTrashed(Collections.singletonList(damson), true);
        // 4 sorts by title; pinned notes come first whatever the sort.
        AppSettings.getInstance().putInt("pref_all_sort_index", 4);

        MainActivity main = ProgramStart.startMain();
        awaitList();
        ProgramStart.screenshot(main, "main_list");
        // Pinned Cherry leads, Apple, Banana and Elder follow by title, and trashed Damson is
        // absent.
        assertEquals(Arrays.asList("Cherry", "Apple", "Banana", "Elder"), listedTitles(main));

        clickDrawerRow(main, R.id.left_menu_trash_notes);
        assertTrue(main.getCurrentFragment() instanceof TrashNoteFragment);
        assertEquals(Collections.singletonList("Damson"), listedTitles(main));

        // The drawer lists the user labels after the fixed rows; tapping one lists its notes.
        main.openDrawer();
        ProgramStart.idle();
        // The loop keeps the last row titled Work; if there is none, workRow stays null and the
        // click below throws.
        RecyclerView labels = main.findViewById(R.id.main_menu).findViewById(R.id.recyclerView);
        View workRow = null;
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView title = labels.getChildAt(i).findViewById(R.id.title);
            if ("Work".contentEquals(title.getText())) {
                workRow = labels.getChildAt(i);
            }
        }
        workRow.performClick();
        ProgramStart.idle();
        // The fragment now shown must be the note list for the Work label.
        assertEquals(work.getId(), ((NoteListFragment2) main.getCurrentFragment()).getLabel().getId());
        // Label lists keep their own sort setting, by default the last modified first.
        assertEquals(Arrays.asList("Elder", "Banana"), listedTitles(main));

        // With nothing selected, a bottom-bar action asks for a selection.
        ListSteps.menu(main, R.id.menu_more, R.string.select);
        // No note is selected, so the delete action only shows a toast.
        ListSteps.click(main, R.id.bottom_menu_delete);
        assertEquals("Select at least one note", ShadowToast.getTextOfLatestToast());
    }

    private static Note note(String title, Label label) throws InterruptedException {
        // Each note gets its own creation time.
        Thread.sleep(5);
        Note note = NoteUtils.createNote();
        note.setTitle(title);
        note.setData(NoteRawJsonUtil.toJson(EditorContentFactory.createTextList(title)));
        List<Long> labels = new ArrayList<>();
        if (label != null) {
            labels.add(label.getId());
        }
        // createNote receives the label ids, and an empty list leaves the note unlabelled.
        NoteDao.getInstance().createNote(note, labels);
        return note;
    }

    private static void clickDrawerRow(MainActivity main, int rowId) {
        main.openDrawer();
        ProgramStart.idle();
        main.findViewById(R.id.main_menu).findViewById(rowId).performClick();
        ProgramStart.idle();
    }

    /** Lets the list's loader thread finish and its result reach the list. */
    private static void awaitList() throws InterruptedException {
        // Fifty rounds of a 20 ms sleep followed by a looper idle give the loader about one second
        // of real time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ProgramStart.idle();
        }
    }

    /** The titles of this test's notes as the list shows them, top to bottom. */
    private static List<String> listedTitles(MainActivity main) throws InterruptedException {
        awaitList();
        Fragment fragment = main.getCurrentFragment();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // The fixed 480 by 4000 layout gives the list room to bind its rows;
        // findViewHolderForAdapterPosition returns null for a position with no bound row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            String title = ((TextView) holder.itemView.findViewById(R.id.item_note_title)).getText().toString();
            if (MINE.contains(title)) {
                titles.add(title);
            }
        }
        return titles;
    }
}
