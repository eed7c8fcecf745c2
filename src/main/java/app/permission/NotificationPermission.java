/*
 * Handles the notification permission. On API 33 and above, requestPermission asks the system with
 * request code 22303. Older systems go straight to a guide dialog that opens the notification
 * settings page. When a request is denied and the system will no longer show a rationale,
 * onRequestDenied shows that same dialog. Opening settings sets the static pendingCode.
 * checkAfterSettings, called when the user comes back, acts only if the code it receives matches,
 * then polls isGranted up to three times before reporting to the callback.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.task.notes.R;

import app.dialog.DialogHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.callback.PermissionCallback;

import permissions.PermissionUtils;

import settings.SettingsLauncher;
import settings.SettingsPage;

import app.executor.MainThreadHandler;
import utils.ToastUtils;

public class NotificationPermission {
    private static final String[] permissions = new String[]{
        Manifest.permission.POST_NOTIFICATIONS,
    };
    /**
     * -1 means no settings visit is pending. The settings dialog sets it and checkAfterSettings
     * clears it, so each settings visit gives at most one callback result.
     */
    private static int pendingCode = -1;

    public static void checkAfterSettings(final Activity activity, int code, final PermissionCallback callback) {
        if (pendingCode == -1 || pendingCode != code) {
            return;
        }

        // Three checks in total: the first after 1 ms, then two retries 500 ms apart. A refusal is
        // therefore reported after about 1001 ms (counter 3→2→1→0).
        final AtomicInteger remaining = new AtomicInteger(3);
        // Cleared before polling starts, so a second call with the same code returns at once.
        pendingCode = -1;

        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isGranted(activity)) {
                    callback.onResult(true);
                } else if (remaining.decrementAndGet() > 0) {
                    MainThreadHandler.getInstance().postDelayed(this, 500);
                } else {
                    callback.onResult(false);
                }
            }
        }, 1);
    }

    public static boolean isGranted(Context context) {
        // Reads the app-level notification switch rather than the runtime permission, so it gives
        // an answer on every API level.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean onRequestDenied(Activity activity, int requestCode, List<String> perms) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (requestCode == 22303) {
                // After a denial, false here usually means the system will not show the prompt
                // again, which leaves the settings page as the only route.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
                if (!shouldShow) {
                    showSettingsDialog(activity);
                }
                // Returns true for this request code even when no dialog is shown, marking the
                // result as handled.
                return true;
            }
        }
        return false;
    }

    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (!PermissionUtils.hasPermissions(activity, permissions)) {
                ActivityCompat.requestPermissions(activity, permissions, 22303);
            }
        } else {
            // Below API 33 there is no runtime notification permission to request, so the user is
            // sent to settings instead.
            showSettingsDialog(activity);
        }
    }

    public static void showSettingsDialog(Activity activity) {
        PermissionGuideDialog dialogCreator = new PermissionGuideDialog(PermissionGuideDialog.DIALOG_TYPE_NOTIFICATION);
        Dialog dialog = dialogCreator.createDialog(activity, false,
            // 同意提示框
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    boolean success = SettingsLauncher.getInstance().open(activity, SettingsPage.of(SettingsPage.NOTIFICATION));
                    if (success) {
                        // Arms checkAfterSettings, which reacts only when it is called with this
                        // same value (15).
                        pendingCode = 0x0000000f;
                        DialogHelper.dismissAll();
                    } else {
                        ToastUtils.show(activity, R.string.open_permission_failed);
                    }
                }
            },
            // 取消提示框
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
        );
        dialog.show();
    }
}
