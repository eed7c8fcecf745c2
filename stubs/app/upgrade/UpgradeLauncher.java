// Stands in for the maker's in-house upgrade-page SDK, not served here: opens no page.
package app.upgrade;

import android.app.Activity;

import app.upgrade.config.UpgradeConfig;

public class UpgradeLauncher {
    public interface Callback {
        void onResult(boolean success, boolean autoOpen);
    }

    /** There is no upgrade page here; the callback hears that none was opened. */
    public static void openUpgradePage(Activity activity, UpgradeConfig config, boolean force, boolean autoOpen, Callback callback) {
        if (callback != null) {
            callback.onResult(false, false);
        }
    }
}
