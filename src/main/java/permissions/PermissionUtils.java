/*
 * Asks for runtime permissions along one of four paths: report a grant at once when all are held,
 * show a factory's guide dialog first, show a rationale dialog from a config when the system wants
 * one, or go straight to the system prompt. The system prompt's answer reaches dispatchResult only
 * through the activity's onRequestPermissionsResult, while the held-already path and a refused
 * rationale call it directly; a cancelled factory dialog reports nothing. dispatchResult splits
 * the names into granted and denied lists for each receiver that implements PermissionCallback.
 */
package permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.common.DialogConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and requests. Results come back through the activity's
 * onRequestPermissionsResult, which hands them to dispatchResult.
 */
public class PermissionUtils {

    /**
     * onPermissionsResult gets the granted permissions of a request, onPermissionsDenied the
     * denied ones; each is called only when its list is not empty.
     */
    public interface PermissionCallback {
        void onPermissionsResult(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True only when every name is granted; an empty list gives true because the loop never runs.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        final String[] perms = request.getPermissions();
        // The activity is passed as the only receiver, so the grant is reported only if the
        // activity implements PermissionCallback.
        if (hasPermissions(activity, perms)) {
            // Nothing to ask: the callback hears of the grant at once.
            int[] results = new int[perms.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            dispatchResult(request.getRequestCode(), perms, results, activity);
            return;
        }

        // A factory takes precedence over a config: its guide is shown on every request, rationale
        // or not, and the config is then not used.
        PermissionDialogFactory factory = request.getDialogFactory();
        if (factory != null) {
            factory.createDialog(activity, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(activity, perms, request.getRequestCode());
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the guide; no callback hears of the refusal.
                    dialog.dismiss();
                }
            }).show();
            return;
        }

        DialogConfig config = request.getDialogConfig();
        // The rationale is shown when any one of the names wants one.
        if (config != null && shouldShowRationale(activity, perms)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(config.title)
                    .setMessage(config.message)
                    .setCancelable(false)
                    .setPositiveButton(config.positiveText != null ? config.positiveText : activity.getString(android.R.string.ok),
                            (dialog, which) -> ActivityCompat.requestPermissions(activity, perms, request.getRequestCode()));
            if (config.negativeText != null) {
                // Refusing the rationale counts as a denial of everything asked for.
                builder.setNegativeButton(config.negativeText, (dialog, which) -> {
                    int[] results = new int[perms.length];
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    dispatchResult(request.getRequestCode(), perms, results, activity);
                });
            }
            builder.show();
            return;
        }
        // No factory and no rationale due, so the system prompt is shown directly.
        ActivityCompat.requestPermissions(activity, perms, request.getRequestCode());
    }

    private static boolean shouldShowRationale(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    public static void dispatchResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Stops at the shorter array: three names with two results leave the third name out of
        // both lists, and an empty result array leaves both lists empty so no callback fires.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Non-callback receivers are skipped; a callback may be called twice, granted first. For
        // [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] it gets onPermissionsResult with [CAMERA],
        // then onPermissionsDenied with [RECORD_AUDIO].
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallback)) {
                continue;
            }
            PermissionCallback callback = (PermissionCallback) receiver;
            if (!granted.isEmpty()) {
                callback.onPermissionsResult(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callback.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
