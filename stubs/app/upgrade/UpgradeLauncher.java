// Stands in for the maker's in-house upgrade-page SDK, not served here: opens the product's store page.
package app.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.upgrade.config.UpgradeConfig;

public class UpgradeLauncher {
    public interface Callback {
        void onResult(boolean success, boolean autoOpen);
    }

    /** Opens the store page of the config's product; the callback hears that it was opened. */
    public static void openUpgradePage(Activity activity, UpgradeConfig config, boolean force, boolean autoOpen, Callback callback) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + config.getProduct())));
        if (callback != null) {
            callback.onResult(true, autoOpen);
        }
    }
}
