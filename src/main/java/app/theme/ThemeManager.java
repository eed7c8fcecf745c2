/*
 * Keeps the app-wide current theme in a lazily created singleton. The first getTheme picks
 * lightTheme or darkTheme from the stored mode. After that, the theme changes only through
 * setThemeMode, or through onConfigurationChanged while the mode is 2. Every change goes through
 * applyTheme, which sets the current theme, passes the dark flag to NoteBackground and hands the
 * theme to each EventBus listener. isSystemDark starts false and only onConfigurationChanged sets
 * it, so mode 2 resolves to light until that method has run.
 */
package app.theme;

import android.content.res.Configuration;

import java.util.List;

import app.common.EventBus;
import app.common.NoteBackground;
import app.event.Theme;
import app.event.ThemeProvider;
import app.event.ViewThemer;

import app.util.SdkVersions;

import app.prefs.PreferenceStore;

public class ThemeManager implements ThemeProvider {


    /**
     * setThemeMode compares themes by identity, so the current theme must come from these two
     * fields for its no-change check to work.
     */
    public final static ThemeImpl darkTheme = new ThemeImpl(false);
    public final static ThemeImpl lightTheme = new ThemeImpl(true);

    private PreferenceStore prefs;
    /**
     * volatile so that the double-checked init in getTheme publishes the chosen theme to other
     * threads.
     */
    private volatile Theme currentTheme;
    /**
     * Zero-length array used only as the monitor for the lazy theme init.
     */
    private final byte[] lock = new byte[0];
    /**
     * Written only by onConfigurationChanged; it stays false until that runs.
     */
    private boolean isSystemDark;
    private static volatile ThemeManager instance;
    private final ThemeViewApplier viewApplier = new ThemeViewApplier();

    private ThemeManager() {
        prefs = new PreferenceStore("theme_sp");
    }

    /**
     * Double-checked locking: the volatile instance field ensures the unlocked null check never
     * sees a half-built manager.
     */
    public static ThemeManager getInstance() {
        if (null == instance) {
            synchronized (ThemeManager.class) {
                if (null == instance) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Mode 0 and any unknown value give lightTheme, and mode 1 gives darkTheme. Mode 2 follows
     * isSystemDark, but only when the platform supports dark mode.
     */
    private Theme getThemeForMode(int mode) {
        if (mode == 0) {
            return lightTheme;
        } else if (mode == 1) {
            return darkTheme;
        }
        if (mode == 2 && SdkVersions.supportsDarkMode()) {
            return isSystemDark ? darkTheme : lightTheme;
        }
        return lightTheme;
    }

    @Override
    public ViewThemer getViewThemer() {
        return viewApplier;
    }

    @Override
    public Theme getTheme() {
        if (currentTheme == null) {
            synchronized (lock) {
                if (currentTheme == null) {
                    // Runs inside the lock, so two threads cannot both resolve and possibly
                    // migrate the mode here.
                    int mode = getThemeMode();
                    currentTheme = getThemeForMode(mode);
                }
            }
        }
        return currentTheme;
    }

    public int getThemeMode() {
        // An explicit mode takes priority; otherwise a true legacy flag is converted once. For
        // example, a stored flag of true writes mode 1, removes the flag and returns 1, so later
        // calls take the first branch.
        if (prefs.contains("key_theme_mode")) {
            return prefs.getInt("key_theme_mode", 0);
        } else if (prefs.getBoolean("prisario_night_mode", false)) {
            // migrate the legacy night mode flag to the theme mode key
            prefs.putInt("key_theme_mode", 1);
            prefs.remove("prisario_night_mode");
            return 1;
        }
        return 0;
    }

    public boolean isDarkTheme() {
        return getTheme().isDark();
    }

    public void notifyThemeChanged(Theme theme) {
        EventBus eventBus = EventBus.getInstance();
        List<EventBus.Listener> listeners = eventBus.getListeners();
        // Null entries in the listener list are skipped.
        for (EventBus.Listener listener : listeners) {
            if (null != listener) {
                listener.onResult(theme);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!SdkVersions.supportsDarkMode()) {
            return;
        }
        // Only the night bit of uiMode is tested, so other uiMode bits do not affect the result.
        isSystemDark = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
        // mode 2 follows the system setting
        if (null != currentTheme && getThemeMode() == 2) {
            Theme theme = isSystemDark ? darkTheme : lightTheme;
            // No identity check here, unlike setThemeMode, so listeners are notified on every
            // configuration change in mode 2, even when the theme stays the same.
            applyTheme(theme);
        }
    }

    public void applyTheme(Theme theme) {
        // The field is set before listeners run, so a listener that calls getTheme sees the new
        // theme.
        currentTheme = theme;
        NoteBackground.setDarkMode(theme.isDark());
        notifyThemeChanged(theme);
    }

    public void setThemeMode(int mode) {
        Theme theme = getThemeForMode(mode);
        if (theme != currentTheme) {
            applyTheme(theme);
        }
        // The mode is saved even when the theme did not change; for example, switching from 0 to 2
        // while the system is light keeps lightTheme but stores 2.
        prefs.putInt("key_theme_mode", mode);
    }

}
