package settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * A system settings screen of this app, by code: 32 is its notification settings; any other code
 * opens its details page.
 */
public class SettingsPage {
    public static final int NOTIFICATION = 32;

    private final int code;

    private SettingsPage(int code) {
        this.code = code;
    }

    public static SettingsPage of(int code) {
        return new SettingsPage(code);
    }

    /**
     * Before API 26 there is no notification screen per app, so the details page stands in.
     */
    Intent createIntent(Context context) {
        Intent intent;
        if (code == NOTIFICATION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }
}
