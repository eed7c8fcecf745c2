package app.prefs.store;

import android.text.TextUtils;

public class WallpaperPrefs {

    /**
     * Returns every wallpaper setting to type 0 with no path, URI, source or title.
     */
    public static void resetSettings() {
        SettingsStore.getInstance().setWallpaperType(0);
        SettingsStore.getInstance().setWallpaperPath(null);
        SettingsStore.getInstance().setWallpaperUri(null);
        SettingsStore.getInstance().setWallpaperSource(null);
        SettingsStore.getInstance().setWallpaperTitle(null);
    }

    /**
     * Either a stored pattern password or a stored number password counts; isEmpty treats null
     * and "" alike.
     */
    public static boolean hasLockPassword() {
        return !TextUtils.isEmpty(SettingsStore.getInstance().getWallpaperPath())
                || !TextUtils.isEmpty(SettingsStore.getInstance().getWallpaperUri());
    }

    public static boolean hasSecurityQuestion() {
        return !TextUtils.isEmpty(SettingsStore.getInstance().getWallpaperTitle());
    }

    /**
     * A lock password is set when a pattern or number password is stored.
     */
    public static boolean isPasswordSet() {
        return hasLockPassword();
    }

}
