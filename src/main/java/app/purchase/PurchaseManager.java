package app.purchase;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.task.notes.R;

import settings.SettingsLauncher;
import settings.SettingsPage;
import utils.ToastUtils;

/**
 * Checks whether the launcher lets this app add home-screen shortcuts (check code 16) and opens
 * the app's system settings page where the user can allow it.
 */
public class PurchaseManager {
    private static final PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * A launcher that takes no pin requests counts as refused.
     */
    public PurchaseStatus getStatus(Context context, int code) {
        int state = ShortcutManagerCompat.isRequestPinShortcutSupported(context) ? 0 : 1;
        return new PurchaseStatus(code, state);
    }

    public void requestUnlock(Activity activity, PurchaseStatus status) {
        if (!SettingsLauncher.getInstance().open(activity, SettingsPage.of(status.getCode()))) {
            ToastUtils.show(activity, R.string.open_permission_failed);
        }
    }
}
