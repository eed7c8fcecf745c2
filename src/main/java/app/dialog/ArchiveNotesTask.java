/*
 * Background half of archiving, run on the IO executor. It marks every note in the listener's list
 * as archived in one batch call, then refreshes the widgets for those notes, sends a widget
 * update, notifies event listeners, starts a sync and shows a success toast.
 */
package app.dialog;

import com.task.notes.R;

import utils.ToastUtils;

import app.cloudsync.SyncManager;
import app.common.EventBus;
import app.dao.NoteDao;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.WidgetUtils;

class ArchiveNotesTask implements Runnable {
    final ArchiveNotesListener l;

    ArchiveNotesTask(ArchiveNotesListener l) {
        this.l = l;
    }

    @Override
    public void run() {
        NoteDao.getInstance().batchSetArchived(l.notes, true);
        WidgetUtils.updateWidgetsForNotes(l.activity, l.notes);
        NoteWidgetIntents.sendWidgetUpdate(l.activity);
        EventBus.getInstance().notifyStart();
        SyncManager.startSyncDefault();
        ToastUtils.show(l.activity, R.string.archive_successfully);
    }
}
