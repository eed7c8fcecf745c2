/*
 * Starts the app as the launcher does and checks that the Application subclass is in use, that the
 * drawer-menu fragment is attached under its simple class name and that the note list fragment is
 * current. It then opens the drawer and checks that a screenshot of it is non-empty.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;

import androidx.fragment.app.Fragment;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.notes.list.MoreFragment;
import app.notes.list.NoteListFragment2;

import java.time.Duration;

/** A1: the launcher start reaches the main screen with the drawer menu and the note list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherStartReachesMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity main = ProgramStart.startMain();
        Fragment menu = main.getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getSimpleName());
        assertNotNull(menu);
        assertEquals(NoteListFragment2.class, main.getCurrentFragment().getClass());
        // Passing false opens the drawer without animation, and idling the main looper for one
        // simulated second lets pending drawer callbacks run before isDrawerOpen is checked.
        main.getDrawerLayout().openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertTrue(ProgramStart.screenshot(main, "start").length() > 0);
    }
}
