/*
 * Background half of removing selected notes. Depending on the delete-mode setting, it either
 * erases the notes or marks them trashed. It then refreshes and prunes the widgets for those
 * notes, sends a widget update, notifies listeners, starts a sync and shows a toast.
 */
package app.dialog;

import com.task.notes.R;

import utils.ToastUtils;

import app.prefs.store.AppSettings;
import app.common.EventBus;
import app.cloudsync.SyncManager;
import app.dao.NoteDao;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.WidgetUtils;

class DeleteNotesTask implements Runnable {
    final DeleteNotesListener l;

    DeleteNotesTask(DeleteNotesListener l) {
        this.l = l;
    }

    @Override
    public void run() {
        // Mode 0 removes the notes for good, any other mode moves them to the trash
        if (AppSettings.getInstance().getDeleteMode() == 0) {
            NoteDao.getInstance().batchDelete(l.notes);
        } else {
            NoteDao.getInstance().batchSetTrashed(l.notes, true);
        }
        WidgetUtils.updateWidgetsForNotesAndPrune(l.activity, l.notes, true);
        NoteWidgetIntents.sendWidgetUpdate(l.activity);
        EventBus.getInstance().notifyStart();
        SyncManager.startSyncDefault();
        // The same success toast is shown in both delete modes.
        ToastUtils.show(l.activity, R.string.delete_success);
    }
}
