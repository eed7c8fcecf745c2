package settings;

import android.app.Activity;

/**
 * Opens system settings screens for the app.
 */
public class SettingsLauncher {
    private static final SettingsLauncher instance = new SettingsLauncher();

    public static SettingsLauncher getInstance() {
        return instance;
    }

    /**
     * Returns false when no settings activity answers the page's intent.
     */
    public boolean open(Activity activity, SettingsPage page) {
        try {
            activity.startActivity(page.createIntent(activity));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
