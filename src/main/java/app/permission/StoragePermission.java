/*
 * Follows the same flow as the record-audio helper, but for storage and request code 22301.
 * requestPermission runs the action directly when access is held. Otherwise it stores the action
 * in pendingAction and starts a request. The result handlers then run the action once access is
 * held, or show the storage settings dialog on refusal. On API 33 and above, requestPermission
 * runs the action immediately without asking.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import permissions.SettingsDialog;

import java.util.List;

import permissions.PermissionRequest;
import permissions.PermissionUtils;

import app.common.CollectionUtils;

public class StoragePermission {
    /**
     * Chosen once, at class load, from the running API level: the two storage permissions before
     * API 33, and READ_MEDIA_AUDIO from API 33 on.
     */
    private static String[] permissions;
    static {
        if (Build.VERSION.SDK_INT < 33) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
    }

    private static Runnable pendingAction;

    /**
     * 权限申请回调
     */
    public static boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 22301) {
            boolean allAuthorized = PermissionUtils.hasPermissions(context, permissions);
            if (allAuthorized && pendingAction != null) {
                pendingAction.run();
            }
            // Dropped whether or not it ran, so coming back from settings without access discards
            // the action.
            pendingAction = null;
            return true;
        }
        return false;
    }

    /**
     * 权限被拒绝回调
     */
    public static boolean onPermissionDenied(Activity activity, int requestCode, List<String> perms) {
        if (requestCode == 22301) {
            new SettingsDialog.Builder(activity).setDialogFactory(new PermissionGuideDialog(PermissionGuideDialog.DIALOG_TYPE_STORAGE)).setRequestCode(22301).build().show();
            return true;
        }
        return false;
    }

    /**
     * 权限请求结果回调，判断权限是否获取成功
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, List<String> perms) {
        if (requestCode == 22301) {
            boolean allAuthorized = PermissionUtils.hasPermissions(activity, permissions);
            if (allAuthorized) {
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            } else if (CollectionUtils.size(perms) == permissions.length) {
                onPermissionDenied(activity, requestCode, perms);
            }
            return true;
        }
        return false;
    }

    /**
     * 权限申请
     * @param activity activity
     */
    public static void requestPermission(Activity activity, Runnable action) {
        // From API 33 the action runs without any check, so this method never requests
        // READ_MEDIA_AUDIO.
        if (Build.VERSION.SDK_INT >= 33) {
            action.run();
            return;
        }
        boolean allAuthorized = PermissionUtils.hasPermissions(activity, permissions);
        if (!allAuthorized) {
            pendingAction = action;
            PermissionRequest.Builder builder = new PermissionRequest.Builder(activity, 22301, permissions);
            PermissionRequest params = builder.setDialogFactory(new PermissionGuideDialog(PermissionGuideDialog.DIALOG_TYPE_STORAGE)).build();
            PermissionUtils.requestPermissions(params);
        } else {
            action.run();
        }
    }
}
