/*
 * Opens the device's fingerprint settings so the user can enrol a fingerprint, and has the result
 * returned to the caller. buildSettingsIntent picks a vendor-specific settings screen by
 * Build.BRAND. Each start method tries that screen first, then the general settings screen, and
 * shows a failure toast if both launches throw. showEnableFingerprintDialog asks the user first,
 * then calls the start method that fits its caller.
 */
package app.fingerprint;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.task.notes.R;

import utils.ToastUtils;

import app.common.DialogHelper;

import dialog.DialogUtils;

import net.calrorex.notes.activity.base.BaseActivity;

public class SettingsIntents {

    /**
     * True when the given vendor name contains the device brand, ignoring case; the device brand
     * is searched for inside the name, not the reverse. For example, with Build.BRAND "HONOR",
     * matchesBrand("honor") is true.
     */
    private static boolean matchesBrand(String brand) {
        return brand.toUpperCase().indexOf(getBrand().toUpperCase()) >= 0;
    }

    private static Intent buildSettingsIntent() {
        // Every branch keeps this package and changes only the class name.
        String packageName = "com.android.settings";
        String className = "com.android.settings.Settings";
        // Branches are tested in order and the first match wins. A brand that matches none keeps
        // the plain Settings class.
        if (matchesBrand("sony")) {
            className = "com.android.settings.Settings$FingerprintEnrollSuggestionActivity";
        } else if (matchesBrand("oppo")) {
            className = "com.coloros.settings.feature.fingerprint.ColorFingerprintSettings";
        } else if (matchesBrand("huawei") || matchesBrand("honor")) {
            className = "com.android.settings.fingerprint.FingerprintSettingsActivity";
        } else if (matchesBrand("xiaomi")) {
            className = "com.android.settings.NewFingerprintActivity";
        } else if (matchesBrand("OnePlus")) {
            className = "com.android.settings.biometrics.fingerprint.FingerprintEnrollIntroduction";
        } else if (matchesBrand("samsung")) {
            className = "com.samsung.android.settings.biometrics.BiometricsDisclaimerActivity";
        } else if (matchesBrand("meizu")) {
            className = "com.android.settings.Settings$SecurityDashboardActivity";
        } else if (matchesBrand("zte")) {
            className = "com.android.settings.ChooseLockGeneric";
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(packageName, className);
        // The explicit component decides the target. It is started for a result, so it stays in
        // the caller's task: a new task would hand back a cancelled result at once.
        intent.setAction("android.intent.action.VIEW");
        intent.setComponent(comp);
        return intent;
    }

    private static String getBrand() {
        return Build.BRAND;
    }

    /**
     * The result goes to the fragment's onActivityResult. If the vendor screen fails to launch,
     * the general settings screen is tried with the same request code. The toast is skipped when
     * the fragment has no context, because it needs one.
     */
    public static void startSettingsForResultFromFragment(Fragment fragment, int requestCode) {
        try {
            fragment.startActivityForResult(buildSettingsIntent(), requestCode);
        } catch (Exception e) {
            try {
                fragment.startActivityForResult(new Intent("android.settings.SETTINGS"), requestCode);
            } catch (Exception e2) {
                Context context = fragment.getContext();
                if (context != null) {
                    ToastUtils.showToast(context, R.string.failed);
                }
            }
        }
    }

    /**
     * Same fallback order as the fragment version, but the result is delivered to the activity.
     */
    public static void startSettingsForResult(BaseActivity activity, int requestCode) {
        try {
            activity.startActivityForResult(buildSettingsIntent(), requestCode);
        } catch (Exception e) {
            try {
                activity.startActivityForResult(new Intent("android.settings.SETTINGS"), requestCode);
            } catch (Exception e2) {
                ToastUtils.showToast(activity, R.string.failed);
            }
        }
    }

    /**
     * A non-null fragment takes precedence as the receiver of the result. The activity still
     * supplies the dialog and its strings in every case.
     */
    public static void showEnableFingerprintDialog(final BaseActivity activity,
                                                   final Fragment fragment, final int requestCode) {
        DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.message = activity.getString(R.string.fingerprint_dialog_mag);
        builder.positiveText = activity.getString(R.string.open_setting);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before settings open, so it is already gone when
                        // the user comes back.
                        DialogHelper.dismiss(activity, builder);
                        if (fragment != null) {
                            startSettingsForResultFromFragment(fragment, requestCode);
                        } else {
                            startSettingsForResult(activity, requestCode);
                        }
                    }
                };

        DialogUtils.show(activity, builder);
    }

}
