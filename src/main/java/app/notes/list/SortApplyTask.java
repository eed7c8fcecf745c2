/*
 * Runs on the I/O executor after a drag reorder. It sets the label's sort key to manual order (5),
 * marks the fragment's sortChanged, and writes the new sort values. It then updates widgets for
 * the all-notes label and starts a sync.
 */
package app.notes.list;

import app.cloudsync.SyncManager;
import app.dao.NoteDao;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteWidgetIntents;
import net.calrorex.notes.entity.Label;

class SortApplyTask implements Runnable {

    final SortSaveTask saveTask;

    SortApplyTask(SortSaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void run() {
        String key = saveTask.adapter.getFragment().label.getType() == Label.TYPE_ALL ? "pref_all_sort_index" : "pref_label_sort_index";
        // Writes only when the stored index differs.
        if (AppSettings.getInstance().getInt(key) != 5) {
            AppSettings.getInstance().putInt(key, 5);
        }
        saveTask.adapter.getFragment().sortChanged = true;
        NoteDao.getInstance().batchUpdateSort(saveTask.list, saveTask.adapter.getFragment().label);
        if (saveTask.adapter.getFragment().label.getType() == Label.TYPE_ALL) {
            NoteWidgetIntents.sendWidgetUpdate(saveTask.adapter.getFragment().getContext());
        }
        SyncManager.startSyncDefault();
    }
}
