/*
 * Drives the main list through its selection menu to mark the note Cherry as favourite and then as
 * pinned, and checks both the whole list and the Favourite list. Each menu action follows its own
 * long click on Cherry's row.
 */
package net.calrorex.notes;

import static net.calrorex.notes.ListSteps.listedTitles;
import static net.calrorex.notes.ListSteps.longClickRow;
import static net.calrorex.notes.ListSteps.menu;
import static net.calrorex.notes.ListSteps.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import app.notes.list.FavoriteNoteFragment;

/** A12: a note favourited from the selection menu is listed under Favourite; a pinned note comes first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritePinTest {

    @Test
    public void favouriteIsListedAndPinnedNoteComesFirst() throws Exception {
        new ListSteps();
        MainActivity main = ProgramStart.startMain();
        longClickRow(main, "Cherry");
        menu(main, R.id.bottom_menu_more, R.string.favorite);
        longClickRow(main, "Cherry");
        menu(main, R.id.bottom_menu_more, R.string.pin);
        // The pinned Cherry is expected before Banana and Apple in the whole list.
        assertEquals(Arrays.asList("Cherry", "Banana", "Apple"), listedTitles(main));

        // Only Cherry was favourited, so the Favourite list, shown as a FavoriteNoteFragment, must
        // hold that single title.
        openList(main, R.id.left_menu_favorite_notes);
        assertTrue(main.getCurrentFragment() instanceof FavoriteNoteFragment);
        assertEquals(Collections.singletonList("Cherry"), listedTitles(main));
        ProgramStart.screenshot(main, "listops-favorite");
    }
}
