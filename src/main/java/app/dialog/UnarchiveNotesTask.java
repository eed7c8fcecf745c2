/*
 * Background half of unarchiving. It clears the archived flag on every note in the listener's list
 * in one batch call, then refreshes the matching widgets, sends a widget update, notifies
 * listeners, starts a sync and shows a success toast.
 */
package app.dialog;

import com.task.notes.R;

import utils.ToastUtils;

import app.cloudsync.SyncManager;
import app.common.EventBus;
import app.dao.NoteDao;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.WidgetUtils;

class UnarchiveNotesTask implements Runnable {
    final UnarchiveNotesListener l;

    UnarchiveNotesTask(UnarchiveNotesListener l) {
        this.l = l;
    }

    @Override
    public void run() {
        NoteDao.getInstance().batchSetArchived(l.notes, false);
        WidgetUtils.updateWidgetsForNotes(l.activity, l.notes);
        NoteWidgetIntents.sendWidgetUpdate(l.activity);
        EventBus.getInstance().notifyStart();
        SyncManager.startSyncDefault();
        ToastUtils.show(l.activity, R.string.unarchive_successfully);
    }
}
