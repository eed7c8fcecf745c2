package app.prefs.store;

import android.text.TextUtils;

public class WallpaperPrefs {

    /**
     * Clears the lock: lock type 0, no pattern or number password, no security question or answer.
     */
    public static void resetSettings() {
        SettingsStore.getInstance().setLockType(0);
        SettingsStore.getInstance().setPatternPassword(null);
        SettingsStore.getInstance().setNumberPassword(null);
        SettingsStore.getInstance().setSecrecyAnswer(null);
        SettingsStore.getInstance().setSecrecyQuestion(null);
    }

    /**
     * Either a stored pattern password or a stored number password counts; isEmpty treats null
     * and "" alike.
     */
    public static boolean hasLockPassword() {
        return !TextUtils.isEmpty(SettingsStore.getInstance().getPatternPassword())
                || !TextUtils.isEmpty(SettingsStore.getInstance().getNumberPassword());
    }

    public static boolean hasSecurityQuestion() {
        return !TextUtils.isEmpty(SettingsStore.getInstance().getSecrecyQuestion());
    }

    /**
     * A lock password is set when a pattern or number password is stored.
     */
    public static boolean isPasswordSet() {
        return hasLockPassword();
    }

}
