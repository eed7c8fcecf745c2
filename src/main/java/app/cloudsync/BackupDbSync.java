/*
 * Applies cloud sync changes to the local SQLite notes database and upgrades downloaded sync
 * configs to the current format. compareConfigs diffs the last merged config against the remote
 * one through SyncDiffer. It then hands the resulting SyncDiffBundle to applySync, which runs
 * syncLabels, syncNotes and syncCovers inside one transaction. Labels are matched by title, notes
 * by sync id and covers by type plus path, and local row ids come from the LocalConfig lists
 * passed in. upgradeConfig walks a chain of version-gated steps, and buildCloudConfig stamps a
 * LocalConfig with getLatestVersion().
 */
package app.cloudsync;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.backup2.LocalConfigReader;
import app.common.CollectionUtils;
import app.dao.BaseDao;
import app.dao.NoteDao;
import app.database.upgrade.DbManager;

import java.util.List;
import java.util.Map;

import migration.ConfigMigrationV2100001;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.model.backup.entity.BindLabel;
import net.calrorex.notes.model.backup.entity.CloudSyncConfig;
import net.calrorex.notes.model.backup.entity.LocalConfig;
import net.calrorex.notes.model.backup.entity.NoteBak;

import notes.backup.LocalConfigConverter;
import notes.backup.NoOpConfigStepA;
import notes.backup.NoOpConfigStepB;
import notes.backup.RichTextNoteConverter;
import notes.backup.ShowDateNormalizer;

import app.util.DbUtils;

@SuppressLint("Range")
public final class BackupDbSync {
    /**
     * Source of the LocalConfig snapshot, and of the label rows re-read from the database during
     * note sync.
     */
    private final LocalConfigReader localConfigStore = new LocalConfigReader();

    /**
     * Writes one note_maps row per binding whose title is in labelIdMap, keeping the binding's
     * sort. Titles with no local label are skipped, so fewer rows than bindings may be written.
     */
    private void insertNoteLabels(SQLiteDatabase db, Map<String, Long> labelIdMap, NoteBak note, long noteId) {
        for (BindLabel bindLabel : note.getLabels()) {
            Long labelId = labelIdMap.get(bindLabel.getTitle());
            if (labelId != null) {
                ContentValues values = new ContentValues();
                values.put("label_id", labelId);
                values.put("note_id", noteId);
                values.put("sort", bindLabel.getSort());
                db.insert("note_maps", null, values);
            }
        }
    }

    /**
     * Applies removals before saves. toUpdate mixes new and changed cloud notes, told apart by
     * whether currentMap holds a local note with the same sync id.
     */
    private void syncNotes(SQLiteDatabase db, List<NoteBak> toUpdate, List<NoteBak> toRemove, List<NoteBak> currentList) {
        Map<String, NoteBak> currentMap = CollectionUtils.toMap(currentList, new CollectionUtils.MapFiller<NoteBak, String, NoteBak>() {
            @Override
            public void fill(Map<String, NoteBak> target, NoteBak item) {
                target.put(item.getSyncId(), item);
            }
        });
        if (!toRemove.isEmpty()) {
            for (NoteBak cloudNote : toRemove) {
                // Removing the entry means a later lookup for this sync id finds no local row. The
                // bindings are deleted by note_id with the local row id, so a note unknown locally
                // leaves no bindings to clean.
                NoteBak localNote = currentMap.remove(cloudNote.getSyncId());
                db.delete("notes2", "sync_id = ?", new String[]{cloudNote.getSyncId()});
                if (localNote != null) {
                    db.delete("note_maps", "note_id = " + localNote.getId(), null);
                }
            }
        }
        // Labels are read back from the database rather than from LocalConfig because applySync
        // runs syncLabels first. Labels inserted earlier in this transaction therefore already
        // have ids here.
        List<Label> labels = localConfigStore.queryLabels(db);
        Map<String, Long> labelIds = CollectionUtils.toMap(labels, new CollectionUtils.MapFiller<Label, String, Long>() {
            @Override
            public void fill(Map<String, Long> target, Label item) {
                target.put(item.getTitle(), item.getId());
            }
        });
        if (!toUpdate.isEmpty()) {
            for (NoteBak cloudNote : toUpdate) {
                NoteBak localNote = currentMap.get(cloudNote.getSyncId());
                if (localNote != null) {
                    // An existing note is overwritten through its local _id, then its label
                    // bindings are replaced wholesale: all are deleted and then rebuilt from the
                    // cloud copy.
                    db.update("notes2", BaseDao.noteToValues(cloudNote), "_id = " + localNote.getId(), null);
                    db.delete("note_maps", "note_id = " + localNote.getId(), null);
                    insertNoteLabels(db, labelIds, cloudNote, localNote.getId());
                } else {
                    long rowId = db.insert("notes2", null, BaseDao.noteToValues(cloudNote));
                    // insert returns -1 when the row could not be written; in that case no id is
                    // assigned and no bindings are inserted.
                    if (rowId != -1) {
                        cloudNote.setId(NoteDao.getMaxNoteId(db, rowId));
                        insertNoteLabels(db, labelIds, cloudNote, cloudNote.getId());
                    }
                }
            }
        }
    }

    /**
     * Stamps the data with getLatestVersion(), so passing the result to upgradeConfig runs no
     * step, since every gate there is a strict less-than against at most that version.
     */
    public CloudSyncConfig buildCloudConfig(LocalConfig localConfig) {
        return new CloudSyncConfig(getLatestVersion(), localConfig);
    }

    public LocalConfig loadLocalConfig() {
        return localConfigStore.loadLocalConfig();
    }

    /**
     * Runs each step whose threshold is above the config's version, in ascending order, rechecking
     * getVersion() before every step. For example, a config at 2300001 skips the first three
     * steps. It then runs NoOpConfigStepA (below 2300002), NoOpConfigStepB (below 2500001) and
     * RichTextNoteConverter (below 2600001).
     */
    public void upgradeConfig(CloudSyncConfig cloudSyncConfig) {
        if (cloudSyncConfig.getVersion() < 2100001) {
            new ConfigMigrationV2100001().migrate(cloudSyncConfig);
        }
        if (cloudSyncConfig.getVersion() < 2200001) {
            new LocalConfigConverter().prepareConfig(cloudSyncConfig);
        }
        if (cloudSyncConfig.getVersion() < 2300001) {
            new ShowDateNormalizer().apply(cloudSyncConfig);
        }
        if (cloudSyncConfig.getVersion() < 2300002) {
            new NoOpConfigStepA().apply(cloudSyncConfig);
        }
        if (cloudSyncConfig.getVersion() < 2500001) {
            new NoOpConfigStepB().apply(cloudSyncConfig);
        }
        if (cloudSyncConfig.getVersion() < getLatestVersion()) {
            new RichTextNoteConverter().apply(cloudSyncConfig);
        }
    }

    public int getLatestVersion() {
        return 2600001;
    }

    /**
     * Returns 0 when nothing differs, 1 when only the local data differs,
     * and 2 after the remote changes have been applied to the local database.
     */
    public int compareConfigs(CloudSyncConfig mergedConfig, CloudSyncConfig remoteConfig, LocalConfig localConfig) {
        // With a merged baseline, only remote changes since that baseline are written. The local
        // side is diffed against the same baseline only when the remote has nothing new, to tell 0
        // from 1, and is never written.
        if (mergedConfig != null) {
            SyncDiffBundle bundle = new SyncDiffBundle();
            SyncDiffer.diffLabels(mergedConfig.getLabels(), remoteConfig.getLabels(), bundle.labelsToSave, bundle.labelsToRemove);
            SyncDiffer.diffNotes(mergedConfig.getNotes(), remoteConfig.getNotes(), bundle.notesToSave, bundle.notesToRemove);
            SyncDiffer.diffCovers(mergedConfig.getCovers(), remoteConfig.getCovers(), bundle.coversToSave, bundle.coversToRemove);
            if (bundle.isEmpty()) {
                SyncDiffBundle localDiffBundle = new SyncDiffBundle();
                SyncDiffer.diffLabels(mergedConfig.getLabels(), localConfig.getLabels(), localDiffBundle.labelsToSave, localDiffBundle.labelsToRemove);
                SyncDiffer.diffNotes(mergedConfig.getNotes(), localConfig.getNotes(), localDiffBundle.notesToSave, localDiffBundle.notesToRemove);
                SyncDiffer.diffCovers(mergedConfig.getCovers(), localConfig.getCovers(), localDiffBundle.coversToSave, localDiffBundle.coversToRemove);
                return localDiffBundle.isEmpty() ? 0 : 1;
            }
            applySync(bundle, localConfig);
            return 2;
        }
        // Without a baseline, every remote label, note and cover is passed as an item to save, so
        // matching local items are updated or skipped and missing ones inserted.
        applySync(new SyncDiffBundle(remoteConfig.getLabels(), remoteConfig.getNotes(), remoteConfig.getCovers()), localConfig);
        return 2;
    }

    /**
     * All three steps share one transaction that is marked successful only after the last returns.
     * Labels must go first because syncNotes looks label ids up in the database. The database and
     * the DbManager handle are closed even when a step throws.
     */
    public void applySync(SyncDiffBundle bundle, LocalConfig localConfig) {
        SQLiteDatabase db = null;
        try {
            db = DbManager.getInstance().open();
            db.beginTransaction();
            syncLabels(db, bundle.labelsToSave, bundle.labelsToRemove, localConfig.getLabels());
            syncNotes(db, bundle.notesToSave, bundle.notesToRemove, localConfig.getNotes());
            syncCovers(db, bundle.coversToSave, bundle.coversToRemove, localConfig.getCovers());
            db.setTransactionSuccessful();
        } finally {
            DbUtils.closeQuietly(db);
            DbManager.getInstance().close();
        }
    }

    /**
     * Covers are only added or deleted, never updated: a saved cover already present locally under
     * the same type and path is left as is.
     */
    public void syncCovers(SQLiteDatabase db, List<Cover> toUpdate, List<Cover> toRemove, List<Cover> currentList) {
        Map<String, Cover> currentMap = CollectionUtils.toMap(currentList, new CollectionUtils.MapFiller<Cover, String, Cover>() {
            @Override
            public void fill(Map<String, Cover> target, Cover item) {
                target.put(item.getType() + item.getPath(), item);
            }
        });
        if (!toRemove.isEmpty()) {
            for (Cover cover : toRemove) {
                db.delete("covers", "type = ? and path = ?", new String[]{cover.getType(), cover.getPath()});
            }
        }
        if (!toUpdate.isEmpty()) {
            for (Cover cover : toUpdate) {
                Cover localCover = currentMap.get(cover.getType() + cover.getPath());
                if (localCover == null) {
                    db.insert("covers", null, BaseDao.coverToValues(cover));
                }
            }
        }
    }

    /**
     * Removing a label also drops every note_maps row of the matching local label. A save updates
     * the local row by _id, or inserts a new row when the title is unknown locally.
     */
    public void syncLabels(SQLiteDatabase db, List<Label> toUpdate, List<Label> toRemove, List<Label> currentList) {
        Map<String, Label> currentMap = CollectionUtils.toMap(currentList, new CollectionUtils.MapFiller<Label, String, Label>() {
            @Override
            public void fill(Map<String, Label> target, Label item) {
                target.put(item.getTitle(), item);
            }
        });
        if (!toRemove.isEmpty()) {
            for (Label cloudLabel : toRemove) {
                Label localLabel = currentMap.remove(cloudLabel.getTitle());
                db.delete("labels", "title = ?", new String[]{cloudLabel.getTitle()});
                if (localLabel != null) {
                    db.delete("note_maps", "label_id = " + localLabel.getId(), null);
                }
            }
        }
        if (!toUpdate.isEmpty()) {
            for (Label cloudLabel : toUpdate) {
                Label localLabel = currentMap.get(cloudLabel.getTitle());
                if (localLabel != null) {
                    db.update("labels", BaseDao.labelToValues(cloudLabel), "_id = " + localLabel.getId(), null);
                } else {
                    db.insert("labels", null, BaseDao.labelToValues(cloudLabel));
                }
            }
        }
    }
}
