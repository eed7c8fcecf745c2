/*
 * Reaches SettingsActivity from the drawer and tests two rows. The time-format dialog stores its
 * choice in AppSettings, AppUtils.getTimePattern follows that choice, and a freshly built screen
 * shows the same subtitle. Rate us fires a view intent for the app's store page. openSettings is
 * package-visible so other tests can reuse the path from program start.
 */
package net.calrorex.notes;

import static net.calrorex.notes.ProgramStart.findList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.common.AppUtils;
import app.prefs.store.AppSettings;

/** A22: the time format chosen on the settings screen is stored, read by the date code and shown again after a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /** From the program's start: the drawer's settings row. */
    static SettingsActivity openSettings() {
        MainActivity main = ProgramStart.startMain();
        main.openDrawer();
        ProgramStart.idle();
        // The click only records an intent; it is taken from the shadow and built into an activity
        // here.
        main.findViewById(R.id.left_menu_settings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        ProgramStart.idle();
        return settings;
    }

    /**
     * The row id finds the preference's layout, and the subtitle TextView is looked up inside it.
     */
    private static String subtitle(SettingsActivity settings, int row) {
        return ((TextView) settings.findViewById(row).findViewById(R.id.subtitle)).getText().toString();
    }

    @Test
    public void timeFormatIsStoredAndUsed() throws Exception {
        SettingsActivity settings = openSettings();
        // Before any choice the pattern is 12-hour with an AM/PM marker and a leading space.
        assertEquals(" hh:mmaa", AppUtils.getTimePattern());
        settings.findViewById(R.id.pref_time_format).performClick();
        ProgramStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        ProgramStart.screenshot(dialog.getWindow().getDecorView(), "settings-time-format");
        // Clicks list position 1 with id 1. The stored format then reads 1, and the pattern
        // becomes the 24-hour " HH:mm".
        list.performItemClick(list.getChildAt(1), 1, 1);
        ProgramStart.idle();

        assertEquals(1, AppSettings.getInstance().getTimeFormat());
        assertEquals(" HH:mm", AppUtils.getTimePattern());
        // For choice 1 the row's subtitle is the setting_time_kind_default string.
        String label = settings.getString(R.string.setting_time_kind_default);
        assertEquals(label, subtitle(settings, R.id.pref_time_format));
        assertTrue(ProgramStart.screenshot(settings, "settings").length() > 0);

        // A second screen is built without the intent. It shows the same label, so the subtitle
        // comes from stored settings, not from the first screen's views.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(label, subtitle(again, R.id.pref_time_format));
    }

    /** A32: Settings, Rate us opens the app's store page. */
    @Test
    public void rateUsOpensTheStorePage() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.pref_rate_us).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=com.task.notes", page.getDataString());
    }
}
