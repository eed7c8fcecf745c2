/*
 * Drives the main screen through the ListSteps helpers to archive one of the three notes the
 * started program lists, then opens the archive list and unarchives that note again. Titles are
 * compared after each step, so both the membership and the order of each list are checked.
 */
package net.calrorex.notes;

import static net.calrorex.notes.ListSteps.click;
import static net.calrorex.notes.ListSteps.confirm;
import static net.calrorex.notes.ListSteps.listedTitles;
import static net.calrorex.notes.ListSteps.longClickRow;
import static net.calrorex.notes.ListSteps.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.notes.list.ArchiveNoteFragment;

/** A11: an archived note leaves All notes for Archive, and unarchiving brings it back. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Test
    public void archivedNoteLeavesAllNotesUntilUnarchived() throws Exception {
        new ListSteps();
        MainActivity main = ProgramStart.startMain();
        longClickRow(main, "Cherry");
        // The same menu item both archives and unarchives; the string the confirm step waits for
        // tells which action is running.
        click(main, R.id.bottom_menu_archive);
        confirm(R.string.archive);
        // Cherry leaves the list and the other two notes keep their order.
        assertEquals(Arrays.asList("Banana", "Apple"), listedTitles(main));

        openList(main, R.id.left_menu_archive_notes);
        assertTrue(main.getCurrentFragment() instanceof ArchiveNoteFragment);
        assertEquals(Collections.singletonList("Cherry"), listedTitles(main));
        longClickRow(main, "Cherry");
        click(main, R.id.bottom_menu_archive);
        confirm(R.string.unarchive);
        // After the unarchive the archive list is empty while it is still shown.
        assertEquals(Collections.emptyList(), listedTitles(main));
        openList(main, R.id.left_menu_all_notes);
        // Cherry comes back last in All notes instead of first, where it was before.
        assertEquals(Arrays.asList("Banana", "Apple", "Cherry"), listedTitles(main));
    }
}
