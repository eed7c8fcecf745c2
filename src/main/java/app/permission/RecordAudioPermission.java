/*
 * Runs an action only once the microphone permission is granted. requestPermission runs the action
 * at once if the permission is held. Otherwise it stores the action in the static pendingAction
 * and starts a request with code 22302, using the record-audio guide dialog. The host forwards
 * system results to onRequestPermissionsResult and onActivityResult, which run the stored action
 * if the permission is now held. A refusal leads to onPermissionDenied, which shows a dialog
 * pointing to settings. Each handler returns true only for code 22302.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import permissions.SettingsDialog;

import java.util.List;

import permissions.PermissionRequest;
import permissions.PermissionUtils;

public class RecordAudioPermission {
    private static final String[] permissions = new String[]{
        Manifest.permission.RECORD_AUDIO
    };

    /**
     * Holds one action at a time. A new request overwrites any earlier action that has not run
     * yet.
     */
    private static Runnable pendingAction;

    /**
     * 权限申请回调
     */
    public static boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 22302) {
            boolean allAuthorized = PermissionUtils.hasPermissions(context, permissions);
            if (allAuthorized && pendingAction != null) {
                pendingAction.run();
            }
            // Cleared whether or not it ran, so coming back from settings without the permission
            // drops the action.
            pendingAction = null;
            return true;
        }
        return false;
    }

    /**
     * 权限被拒绝回调
     */
    public static boolean onPermissionDenied(Activity activity, int requestCode, List<String> perms) {
        if (requestCode == 22302) {
            new SettingsDialog.Builder(activity).setDialogFactory(new PermissionGuideDialog(PermissionGuideDialog.DIALOG_TYPE_RECORD_AUDIO)).setRequestCode(22302).build().show();
            return true;
        }
        return false;
    }

    /**
     * 权限请求结果回调, 判断权限是否获取成功
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, List<String> perms) {
        if (requestCode == 22302) {
            boolean allAuthorized = PermissionUtils.hasPermissions(activity, permissions);
            if (allAuthorized) {
                if (pendingAction != null) {
                    pendingAction.run();
                    // Cleared after running, so a later result for the same code cannot run it a
                    // second time.
                    pendingAction = null;
                }
            } else {
                onPermissionDenied(activity, requestCode, perms);
            }
            return true;
        }
        return false;
    }

    /**
     * 权限申请
     *
     * @param activity activity
     */
    public static void requestPermission(Activity activity, Runnable action) {
        boolean allAuthorized = PermissionUtils.hasPermissions(activity, permissions);
        if (!allAuthorized) {
            pendingAction = action;
            PermissionRequest.Builder builder = new PermissionRequest.Builder(activity, 22302, permissions);

            PermissionRequest params = builder.setDialogFactory(new PermissionGuideDialog(PermissionGuideDialog.DIALOG_TYPE_RECORD_AUDIO)).build();
            PermissionUtils.requestPermissions(params);
        } else {
            action.run();
        }
    }
}
