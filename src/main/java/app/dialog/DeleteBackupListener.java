/*
 * Confirm-button handler for deleting one Drive backup. It closes the dialog and turns on the
 * activity's loading indicator, then runs a DeleteBackupTask on the IO executor using the Drive
 * client and file held here. The task decides whether to reload the list or hide the indicator
 * again.
 */
package app.dialog;

import android.content.DialogInterface;

import com.google.api.services.drive.Drive;

import app.executor.ThreadPools;

import app.common.DialogHelper;
import dialog.DialogUtils;

import net.calrorex.notes.activity.BackupLocalActivity;

class DeleteBackupListener implements DialogInterface.OnClickListener {
    final BackupLocalActivity activity;
    final DialogUtils.DialogBuilder dialog;
    final Drive drive;
    /**
     * Drive metadata of the single backup to delete.
     */
    final com.google.api.services.drive.model.File file;

    DeleteBackupListener(BackupLocalActivity activity,
                         DialogUtils.DialogBuilder dialog,
                         Drive drive,
                         com.google.api.services.drive.model.File file) {
        this.activity = activity;
        this.dialog = dialog;
        this.drive = drive;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DialogHelper.dismiss(activity, dialog);
        activity.setLoadingVisible(true);
        ThreadPools.getIoExecutor().execute(new DeleteBackupTask(this));
    }
}
