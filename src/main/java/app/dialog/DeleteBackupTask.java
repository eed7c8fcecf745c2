/*
 * Deletes the chosen Drive backup off the main thread. On success it reloads the activity's backup
 * list and shows a success toast. On failure it hides the loading indicator and shows an error
 * toast.
 */
package app.dialog;

import com.task.notes.R;

import app.cloudsync.DriveFileHelper;

import utils.ToastUtils;

class DeleteBackupTask implements Runnable {
    final DeleteBackupListener l;

    DeleteBackupTask(DeleteBackupListener l) {
        this.l = l;
    }

    @Override
    public void run() {
        boolean succ = DriveFileHelper.deleteFile(l.drive, l.file);
        if (succ) {
            l.activity.reloadBackupList();
            ToastUtils.show(l.activity, R.string.delete_success);
        } else {
            l.activity.setLoadingVisible(false);
            ToastUtils.show(l.activity, R.string.delete_failed);
        }
    }
}
