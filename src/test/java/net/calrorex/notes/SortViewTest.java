/*
 * Drives the note list's overflow menu to check three things. Sorting by name survives finishing
 * and restarting the main activity. Sorting by created date reorders the list and stores its
 * index. Switching to grid view changes the layout manager but keeps the order.
 */
package net.calrorex.notes;

import static net.calrorex.notes.ListSteps.listedTitles;
import static net.calrorex.notes.ListSteps.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import app.prefs.store.AppSettings;

/** A17: the list's menu sorts by name or created date, kept over a restart, and shows the notes as a grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SortViewTest {

    @Test
    public void sortAndViewModeChangeTheListAndSurviveRestart() throws Exception {
        // Built before the activity starts, and the first assertion expects the list to open as
        // Banana, Apple, Cherry.
        new ListSteps();
        MainActivity main = ProgramStart.startMain();
        assertEquals(Arrays.asList("Banana", "Apple", "Cherry"), listedTitles(main));

        // Two menu steps: the overflow's sort entry, then the chosen order with 0 passed as the
        // item id.
        menu(main, R.id.menu_more, R.string.sort_by);
        menu(main, 0, R.string.sort_by_name);
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), listedTitles(main));
        // A new MainActivity is started after finishing this one, so the name order must be kept
        // outside the finished screen.
        main.finish();
        main = ProgramStart.startMain();
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), listedTitles(main));

        menu(main, R.id.menu_more, R.string.sort_by);
        menu(main, 0, R.string.sort_by_created_time);
        assertEquals(Arrays.asList("Apple", "Cherry", "Banana"), listedTitles(main));
        // The created-date choice is stored as index 2 under pref_all_sort_index.
        assertEquals(2, AppSettings.getInstance().getSortIndex("pref_all_sort_index"));

        menu(main, R.id.menu_more, R.string.view_as);
        menu(main, 0, R.string.view_as_grid);
        assertTrue(ListSteps.list(main).getLayoutManager() instanceof StaggeredGridLayoutManager);
        // Only the layout changes: the created-date order from above is still shown.
        assertEquals(Arrays.asList("Apple", "Cherry", "Banana"), listedTitles(main));
        ProgramStart.screenshot(main, "listops-grid");
    }
}
