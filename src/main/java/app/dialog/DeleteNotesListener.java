/*
 * Confirm-button handler for the trash dialog from NoteDialogs.showTrashNotesDialog. It closes the
 * dialog, then runs a DeleteNotesTask on the IO executor, which reads the activity and the copied
 * note list from these fields.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.executor.ThreadPools;

import app.common.DialogHelper;
import dialog.DialogUtils;

class DeleteNotesListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final DialogUtils.DialogBuilder dialog;
    final ArrayList notes;

    DeleteNotesListener(Activity activity,
                        DialogUtils.DialogBuilder dialog,
                        ArrayList notes) {
        this.activity = activity;
        this.dialog = dialog;
        this.notes = notes;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DialogHelper.dismiss(activity, dialog);
        ThreadPools.getIoExecutor().execute(new DeleteNotesTask(this));
    }
}
