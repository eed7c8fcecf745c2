/*
 * Saves the note being edited on a background pool and drives the autosave status shown to the
 * user. save wraps doSave in a SaveTask, queues it on one lazily created pool that every instance
 * shares, and posts the numeric result back through MainThreadHandler. doSave picks insert,
 * update, delete or nothing from two facts: whether currentNote is valid and whether the editor's
 * entities are all empty. It then refreshes widgets, shortcuts and sync. autoSaveDelayed debounces
 * through a tagged main-thread post, and runAutoSave reports states 0, 1 and 2 to the listener
 * through two chained Runnables. setNotes, readWidgetIntent and setPendingLabelId fill the fields
 * that doSave reads.
 */
package com.prisario.richeditorlibrary.editor;

import android.content.Intent;
import android.text.TextUtils;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;

import app.common.EventBus;
import app.common.NoteChangeNotifier;
import app.cloudsync.SyncManager;
import app.dao.NoteDao;
import app.dao.NoteWidgetDao;
import app.executor.MainThreadHandler;
import app.executor.PriorityThreadPool;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteUtils;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.WidgetUtils;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteWidget;

public class NoteSaveHelper {

    /**
     * doSave parses this note's stored data to decide whether the content changed. Both notes
     * start as sentinel notes from NoteUtils until setNotes replaces them.
     */
    private Note originalNote;
    private Note currentNote;
    private final RichTextEditor editorHost;
    private final NoteEditActivity activity;
    /**
     * -1 means no widget is waiting to be bound. updateWidgetBinding sets it back to -1 once it
     * has bound one, so the binding happens at most once.
     */
    private int widgetId;
    private int widgetType;
    /**
     * Long.MIN_VALUE means nothing is pending. A positive value is used by the next insert and
     * then reset.
     */
    private long pendingLabelId;
    /**
     * When true, runAutoSave returns without saving.
     */
    private boolean locked = false;

    /**
     * One pool serves every instance and is created on first use. It is volatile so the
     * double-checked creation in getExecutor publishes a fully built pool.
     */
    private static volatile PriorityThreadPool sharedExecutor;

    public NoteSaveHelper(NoteEditActivity activity,
                          RichTextEditor editorHost, OnSaveStateListener saveStateListener) {
        this.originalNote = NoteUtils.createSentinelNote();
        this.currentNote = NoteUtils.createSentinelNote();
        this.pendingLabelId = Long.MIN_VALUE;
        this.activity = activity;
        this.editorHost = editorHost;
        this.saveStateListener = saveStateListener;
    }

    private OnSaveStateListener saveStateListener;

    public interface OnSaveStateListener {
        void onStateChanged(int state);
    }

    public interface OnSaveFinishedCallback {
        void onResult(int result);
    }

    /**
     * Runs doSave off the main thread. The finally block posts the result even if doSave throws;
     * in that case the callback receives 0 and the exception still propagates on the pool thread.
     */
    private class SaveTask implements Runnable {
        private final boolean finalSave;
        private final OnSaveFinishedCallback callback;

        SaveTask(boolean finalSave, OnSaveFinishedCallback callback) {
            this.finalSave = finalSave;
            this.callback = callback;
        }

        @Override
        public void run() {
            int result = 0;
            try {
                result = doSave(finalSave);
            } finally {
                if (callback != null) {
                    final int finalResult = result;
                    // Posted with zero delay through MainThreadHandler, so the callback does not
                    // run on the pool thread.
                    MainThreadHandler.getInstance().postDelayed(() -> callback.onResult(finalResult), 0L);
                }
            }
        }
    }

    private static Executor getExecutor() {
        if (sharedExecutor == null) {
            synchronized (NoteSaveHelper.class) {
                if (sharedExecutor == null) {
                    sharedExecutor = new PriorityThreadPool();
                }
            }
        }
        return sharedExecutor;
    }

    /**
     * Returns 0 when nothing was saved, 1 after an insert, 2 after an update and 3 after a delete.
     */
    final int doSave(boolean finalSave) {
        final List<DataEntity> textEntities = editorHost.getTextEntities();

        // On a final save, text entities whose text is empty lose their span, so no formatting is
        // serialized for empty lines.
        if (finalSave) {
            for (DataEntity dataEntity : textEntities) {
                if (dataEntity.isText()
                        && TextUtils.isEmpty(dataEntity.getText())) {
                    dataEntity.setSpan(null);
                }
            }
        }

        int saveResult;
        boolean noteContentChanged = false;

        if (currentNote.isValid()) {
            // A stored note whose entities are all empty is deleted on a final save but only
            // blanked during autosave, so its row survives while editing continues. Both cases
            // return 3.
            if (EntityQueries.isAllEmpty(textEntities)) {
                if (finalSave) {
                    NoteDao.getInstance().deleteNote(currentNote);
                } else {
                    currentNote.setTitle("");
                    currentNote.setData("");
                    NoteDao.getInstance().updateNote(currentNote);
                }
                WidgetUtils.refreshWidgetsForNoteAndPrune(activity, currentNote, finalSave);
                NoteWidgetIntents.sendWidgetUpdate(activity);
                saveResult = 3;
                Logger2.debug("myout", ".doSave-delete");
            } else {
                // Compares the entities parsed from the original note's stored JSON with the live
                // ones. Only a real change bumps the modified date, so reopening and saving an
                // unchanged note keeps its timestamp.
                noteContentChanged = EntityQueries.isContentChanged(
                        NoteRawJsonUtil.parse(originalNote.getData()), textEntities);
                if (noteContentChanged) {
                    currentNote.setModifiedDate(System.currentTimeMillis());
                }
                currentNote.setTitle(editorHost.getTitle());
                currentNote.setData(NoteRawJsonUtil.toJson(textEntities));
                NoteDao.getInstance().updateNote(currentNote);
                // updateWidgetBinding returns true when it has already refreshed widgets for this
                // note, so this refresh runs only in the other cases.
                if (!updateWidgetBinding()) {
                    WidgetUtils.refreshWidgetsForNote(activity, currentNote);
                }
                NoteWidgetIntents.sendWidgetUpdate(activity);
                NoteChangeNotifier.addDynamicNoteShortcut(activity, currentNote);
                saveResult = 2;
                Logger2.debug("myout", ".doSave-update--id  == " + currentNote.getId() + ", noteChanged = " + noteContentChanged);
            }
        } else if (EntityQueries.isAllEmpty(textEntities)) {
            saveResult = 0;
            Logger2.debug("myout", ".doSave-noting");
        } else {
            currentNote.setTitle(editorHost.getTitle());
            currentNote.setData(NoteRawJsonUtil.toJson(textEntities));
            final ArrayList<Long> labelIds = new ArrayList<>();
            // A label id of 0 or less is not passed to the insert.
            if (currentNote.getLabelId() > 0) {
                labelIds.add(currentNote.getLabelId());
            }

            // A positive pending id selects createNoteWithId and is reset to MIN_VALUE afterwards,
            // so only one insert uses it.
            if (pendingLabelId != Long.MIN_VALUE && pendingLabelId > 0) {
                NoteDao.getInstance().createNoteWithId(currentNote, labelIds, pendingLabelId);
                NoteChangeNotifier.addDynamicNoteShortcut(activity, currentNote);
                pendingLabelId = Long.MIN_VALUE;
            } else {
                NoteDao.getInstance().createNote(currentNote, labelIds);
            }
            updateWidgetBinding();
            NoteWidgetIntents.sendWidgetUpdate(activity);
            AppSettings.getInstance().setNoteListEmpty(false);
            saveResult = 1;
            Logger2.debug("myout", ".doSave-insert-id = " + currentNote.getId());
        }

        // Only a final save that wrote something reports progress and starts sync. The flag is 1
        // for an insert (1) or for an update (2) whose content changed. It is 0 otherwise, for
        // example for an unchanged update or a delete (3).
        if (finalSave && saveResult != 0) {
            boolean noteChanged = (saveResult == 1) || (saveResult == 2 && noteContentChanged);
            EventBus.getInstance().notifyProgress(noteChanged ? 1 : 0);
            SyncManager.startSyncDefault();
        }
        return saveResult;
    }

    /**
     * Skips when the activity is destroyed or the helper is locked. It reports state 0, removes
     * state Runnables still queued from an earlier round, then runs a non-final save. State 1 is
     * scheduled so that it appears at least 1500 ms after the start. Example: a save taking 400 ms
     * posts delayedSaveTask after 1100 ms, and autoSaveTask reports state 2 at 2500 ms.
     */
    private void runAutoSave() {
        if (activity.isDestroyed() || locked) {
            return;
        }
        long startTime = System.currentTimeMillis();

        if (saveStateListener != null) {
            saveStateListener.onStateChanged(0);
        }

        MainThreadHandler.getInstance().removeCallbacks(delayedSaveTask);
        MainThreadHandler.getInstance().removeCallbacks(autoSaveTask);

        save(false, result -> {
            long delayTimeToShowIcon = 1500;
            long elapsedTime = System.currentTimeMillis();
            MainThreadHandler.getInstance().postDelayed(delayedSaveTask,
                    Math.max(0, delayTimeToShowIcon - (elapsedTime - startTime)));
        });
    }

    /**
     * Attaches the widget id from the launching intent to the current note. It creates the widget
     * row if none exists, or binds a row whose note id is 0, then refreshes widgets and resets
     * widgetId. It returns false when no id is pending, when the row already points to a note, or
     * when binding fails.
     */
    private boolean updateWidgetBinding() {
        if (widgetId == -1) {
            return false;
        }
        final NoteWidget noteWidget = NoteWidgetDao.getInstance().getWidget(widgetId);
        if (noteWidget == null) {
            final long noteId = currentNote.getId();
            NoteWidgetDao.getInstance().createWidget(noteId, widgetId, widgetType);
            WidgetUtils.refreshWidgetsForNote(activity, currentNote);
            widgetId = -1;
            return true;
        } else if (noteWidget.getNoteId() == 0) {
            if (NoteWidgetDao.getInstance().bindWidgetToNote(widgetId, currentNote.getId())) {
                WidgetUtils.refreshWidgetsForNote(activity, currentNote);
                widgetId = -1;
                return true;
            }
        }
        return false;
    }

    /**
     * Second autosave stage: reports state 1 and queues the last stage one second later.
     */
    private final Runnable delayedSaveTask = new Runnable() {
        @Override
        public void run() {
            if (saveStateListener != null) {
                saveStateListener.onStateChanged(1);
            }
            MainThreadHandler.getInstance().postDelayed(autoSaveTask, 1000L);
        }
    };

    private final Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            if (saveStateListener != null) {
                saveStateListener.onStateChanged(2);
            }
        }
    };

    /**
     * Removes only the debounced autosave posted under this tag. A save already queued on the pool
     * still runs.
     */
    public void cancelAutoSave() {
        MainThreadHandler.cancel("doAutoSaveAction");
    }

    public void autoSave() {
        autoSaveDelayed(2000);
    }

    /**
     * Schedules runAutoSave under the same tag that cancelAutoSave removes.
     */
    public void autoSaveDelayed(int delayMs) {
        if (currentNote == null || originalNote == null) {
            return;
        }
        MainThreadHandler.postDelayed("doAutoSaveAction", () -> runAutoSave(), delayMs);
    }

    /**
     * cancelAutoSave also becomes doSave's finalSave flag. When both notes are null, the callback
     * runs at once on the calling thread with 0. Otherwise the task is queued at priority 10 on
     * the shared pool.
     */
    public void save(boolean cancelAutoSave, OnSaveFinishedCallback callback) {
        if (cancelAutoSave) {
            cancelAutoSave();
        }
        if (currentNote == null && originalNote == null) {
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }
        final SaveTask task = new SaveTask(cancelAutoSave, callback);
        getExecutor().execute(new PriorityThreadPool.PriorityRunnable(10, task));
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * A missing extra and a null intent both give -1, which updateWidgetBinding treats as no
     * widget.
     */
    public void readWidgetIntent(Intent intent) {
        if (intent != null) {
            this.widgetId = intent.getIntExtra("widgetId", -1);
            this.widgetType = intent.getIntExtra("widgetType", -1);
        } else {
            this.widgetId = -1;
            this.widgetType = -1;
        }
    }

    public void setPendingLabelId(long labelId) {
        this.pendingLabelId = labelId;
    }

    public void setNotes(Note current, Note original) {
        this.currentNote = current;
        this.originalNote = original;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
