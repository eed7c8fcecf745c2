/*
 * Confirm-button handler for the archive dialog. It closes the dialog, then runs an
 * ArchiveNotesTask on the IO executor, and that task reads the fields below so the archiving
 * happens off the main thread.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.executor.ThreadPools;

import app.common.DialogHelper;
import dialog.DialogUtils;

class ArchiveNotesListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final DialogUtils.DialogBuilder dialog;
    /**
     * Raw list of notes to archive; NoteDialogs.showArchiveDialog passes its own copy of the
     * caller's selection here.
     */
    final ArrayList notes;

    ArchiveNotesListener(Activity activity,
                         DialogUtils.DialogBuilder dialog,
                         ArrayList notes) {
        this.activity = activity;
        this.dialog = dialog;
        this.notes = notes;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DialogHelper.dismiss(activity, dialog);
        ThreadPools.getIoExecutor().execute(new ArchiveNotesTask(this));
    }
}
