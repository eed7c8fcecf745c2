package util;

import android.content.Context;

import com.task.notes.R;

import app.event.ThemeManager;

public class ThemeHelper {

    /**
     * Sets the day or night activity theme that matches the current mode. Call it before the
     * content view is created.
     */
    public static void applyTheme(Context context) {
        boolean night = ThemeManager.getInstance() != null && ThemeManager.getInstance().isNightMode();
        context.setTheme(night ? R.style.ActivityNightTheme : R.style.ActivityDayTheme);
    }
}
