/*
 * Shows a dialog whose allow button opens this app's details settings screen with
 * startActivityForResult under the request code. The dialog comes from the factory when one is
 * set, called with again = true, and otherwise from an AlertDialog filled from the config. The
 * nested Builder gathers the activity, code and dialog choices; each show call builds a new
 * dialog.
 */
package permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.common.DialogConfig;

/**
 * Shown after a denial: the allow button opens this app's settings page for a result under the
 * request code, so the caller can check the permissions again in onActivityResult.
 */
public class SettingsDialog {
    private final Activity activity;
    private final int requestCode;
    private final DialogConfig dialogConfig;
    private final PermissionDialogFactory dialogFactory;

    private SettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.dialogConfig = builder.dialogConfig;
        this.dialogFactory = builder.dialogFactory;
    }

    public void show() {
        DialogInterface.OnClickListener allow = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The "package" scheme with the app's package name addresses this app's own
                // details screen rather than the settings list.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        Dialog dialog;
        // With a factory the config is not used; the factory gets the same two listeners and its
        // buttons must call them for the settings screen to open.
        if (dialogFactory != null) {
            dialog = dialogFactory.createDialog(activity, true, allow, cancel);
        } else {
            // Without a config a fresh DialogConfig is used, and null button texts fall back to
            // the platform OK and Cancel labels.
            DialogConfig config = dialogConfig != null ? dialogConfig : new DialogConfig();
            // Not cancelable, so back presses and outside taps leave it open; only the two buttons
            // close it.
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(config.title)
                    .setMessage(config.message)
                    .setCancelable(false)
                    .setPositiveButton(config.positiveText != null ? config.positiveText : activity.getString(android.R.string.ok), allow)
                    .setNegativeButton(config.negativeText != null ? config.negativeText : activity.getString(android.R.string.cancel), cancel)
                    .create();
        }
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Stays 0 unless setRequestCode is called, and onActivityResult then sees 0.
         */
        private int requestCode;
        private DialogConfig dialogConfig;
        private PermissionDialogFactory dialogFactory;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setDialogConfig(DialogConfig dialogConfig) {
            this.dialogConfig = dialogConfig;
            return this;
        }

        public Builder setDialogFactory(PermissionDialogFactory dialogFactory) {
            this.dialogFactory = dialogFactory;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
