/*
 * Selects two seeded notes in the list, moves them to the trash, restores one from the trash list
 * and empties the trash. After each step it checks both the visible list and the database.
 */
package net.calrorex.notes;

import static net.calrorex.notes.ListSteps.click;
import static net.calrorex.notes.ListSteps.clickRow;
import static net.calrorex.notes.ListSteps.confirm;
import static net.calrorex.notes.ListSteps.listedTitles;
import static net.calrorex.notes.ListSteps.longClickRow;
import static net.calrorex.notes.ListSteps.menu;
import static net.calrorex.notes.ListSteps.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import app.dao.NoteDao;
import app.notes.list.TrashNoteFragment;

/** A10: two selected notes go to the trash; one is restored, emptying the trash deletes the other. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrashTest {

    @Test
    public void selectedNotesGoToTrashAndComeBackOrAreEmptied() throws Exception {
        ListSteps notes = new ListSteps();
        MainActivity main = ProgramStart.startMain();
        // The long click starts selection on Apple, so the plain click on Banana adds it to the
        // selection instead of opening it.
        longClickRow(main, "Apple");
        clickRow(main, "Banana");
        ProgramStart.screenshot(main, "listops-selected");
        click(main, R.id.bottom_menu_delete);
        confirm(R.string.delete);
        assertEquals(Collections.singletonList("Cherry"), listedTitles(main));

        openList(main, R.id.left_menu_trash_notes);
        assertTrue(main.getCurrentFragment() instanceof TrashNoteFragment);
        // The trash lists Banana before Apple.
        assertEquals(Arrays.asList("Banana", "Apple"), listedTitles(main));
        ProgramStart.screenshot(main, "listops-trash");
        longClickRow(main, "Apple");
        click(main, R.id.menu_restore);
        confirm(R.string.restore);
        assertEquals(Collections.singletonList("Banana"), listedTitles(main));
        // A restored note keeps its row and has its trash date reset to 0.
        assertEquals(0, NoteDao.getInstance().getNote(notes.apple.getId()).getTrashDate());

        menu(main, R.id.menu_more, R.string.clear_trash);
        confirm(R.string.delete);
        assertEquals(Collections.emptyList(), listedTitles(main));
        // Emptying the trash removes the row itself, so getNote returns null.
        assertNull(NoteDao.getInstance().getNote(notes.banana.getId()));
        openList(main, R.id.left_menu_all_notes);
        // The restored Apple is back in all notes beside Cherry.
        assertEquals(Arrays.asList("Apple", "Cherry"), listedTitles(main));
    }
}
