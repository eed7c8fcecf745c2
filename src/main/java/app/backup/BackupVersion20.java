/*
 * Backs up and restores folders, folder-note pairs and notes as three JSON strings followed by
 * attachment files. writeData queries the database, serialises the three lists, then writes them
 * and the attachments. readData reads them back in the same order; an older stream is instead read
 * by BackupVersion7 and lifted through upgrade. applyData merges the result into the local
 * database in one transaction: folders are matched by title, every note gets a fresh local id, and
 * pairs are remapped from backup ids to local ids before they are inserted. Progress runs from 5
 * up to 90 across these steps.
 */
package app.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;

import app.backup3.BackupCallback;
import app.backup3.BackupStream;
import app.backup3.BackupStreamUtils;
import app.cloudsync.SyncIds;
import app.common.CollectionUtils;
import app.common.JsonUtils;
import app.database.upgrade.DbManager;
import app.sync.ChangeType;
import notes.db.NoteDbAdapter;

import app.util.AppHolder;
import app.util.DbUtils;
import util.FileUtils;
import app.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 与BackupVersion7相比增加云端同步id，使用json序列化。
 */
public class BackupVersion20 extends BackupStream<BackupVersion20.BackupVersion20Data, BackupVersion7.BackupPayload> {

    /**
     * Adapter used both to query the three tables for a backup and to turn entities into
     * ContentValues on restore.
     */
    private NoteDbAdapter dao = new NoteDbAdapter();

    public BackupVersion20(BackupCallback callback) {
        super(callback);
    }

    @Override
    public int getVersion() {
        // readData compares a stream's version with this value; any lower version is read by
        // BackupVersion7 and upgraded.
        return 2000001;
    }

    @Override
    public void writeData(OutputStream stream) throws IOException {
        // The lists are loaded while the database is open and used after it is closed, so
        // serialising and writing files do not hold the connection.
        List<NoteFolder> folders;
        List<NoteFolderPairs> pairs;
        List<Note> notes;
        try {
            SQLiteDatabase db = DbManager.getInstance().open();
            folders = dao.queryFolders(db);
            pairs = dao.queryPairs(db);
            notes = dao.queryNotes(db);
            reportProgress(5);
        } finally {
            // Runs even when a query throws, so the connection opened above is always released.
            DbManager.getInstance().close();
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String foldersJson = gson.toJson(folders);
        reportProgress(10);
        String pairsJson = gson.toJson(pairs);
        reportProgress(20);
        String notesJson = gson.toJson(notes);
        reportProgress(30);

        // The write order folders, pairs, notes is the order readData reads the entries back in,
        // so changing one means changing the other.
        BackupStreamUtils.writeString(stream, foldersJson);
        reportProgress(40);
        BackupStreamUtils.writeString(stream, pairsJson);
        reportProgress(50);
        BackupStreamUtils.writeString(stream, notesJson);
        reportProgress(60);
        // Attachment files follow the three JSON strings, which is where readData expects them.
        for (String file : NoteMediaUtils.collectAttachments(notes)) {
            BackupStreamUtils.writeFile(stream, file, this);
        }
        reportProgress(80);
    }

    @Override
    protected void applyData(BackupVersion20Data data) {
        // Null lists become empty lists, so the loops below need no null checks.
        List<NoteFolder> folders = CollectionUtils.emptyIfNull(data.folders);
        List<Note> notes = CollectionUtils.emptyIfNull(data.notes);
        List<NoteFolderPairs> pairs = CollectionUtils.emptyIfNull(data.pairs);
        // With no folders and no notes there is nothing for pairs to refer to, so pairs alone are
        // ignored and the database is never opened.
        if (folders.isEmpty() && notes.isEmpty()) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DbManager.getInstance().open();
            db.beginTransaction();
            // now is advanced once per inserted folder so that timestamps stay distinct: with now
            // = 1000, the first new folder is created at 1000 and modified at 1001, and the second
            // is created at 1001 and modified at 1002.
            long now = System.currentTimeMillis();

            List<NoteFolder> currentFolders = dao.queryFolders(db);
            // Local folders keyed by title; a backup folder whose title already exists locally is
            // merged into that folder instead of being inserted.
            Map<String, NoteFolder> folderMap = CollectionUtils.toMap(currentFolders, new CollectionUtils.MapFiller<NoteFolder, String, NoteFolder>() {
                @Override
                public void fill(Map<String, NoteFolder> map, NoteFolder noteFolder) {
                    map.put(noteFolder.getTitle(), noteFolder);
                }
            });
            // Sync ids already held by local folders; a new folder that carries one of them gets a
            // generated id instead.
            Set<String> folderSyncIds = CollectionUtils.toSet(currentFolders, new CollectionUtils.SetFiller<NoteFolder, String>() {
                @Override
                public void fill(Set<String> set, NoteFolder noteFolder) {
                    set.add(noteFolder.getSyncId());
                }
            });
            // Title-to-sync-id table, consulted only for new folders that arrive without a sync
            // id.
            Map<String, String> presetSyncIds = SyncIds.presetSyncIds(AppHolder.getInstance().getContext());
            // New folder ids continue after the local maximum whatever their ids were in the
            // backup: with a local maximum of 7, restored folders get 8, 9 and so on.
            long maxFolderId = getMaxFolderId(db);
            Map<Long, Long> folderIdMap = new HashMap<>();
            for (NoteFolder folder : folders) {
                final NoteFolder oldFolder = folderMap.get(folder.getTitle());
                // Captured before setId overwrites it, because pairs still refer to the folder by
                // this backup id.
                final long folderId = folder.getId();
                long relationFolderId;
                if (oldFolder == null) {
                    relationFolderId = ++maxFolderId;
                    folder.setId(relationFolderId);
                    folder.setCreatedDate(now++);
                    folder.setModifiedDate(now);
                    folder.setSyncState(ChangeType.ADDED.getCode());
                    String syncId = folder.getSyncId();
                    if (syncId == null) {
                        // remove rather than get, so each preset id is handed out at most once
                        // during this restore.
                        syncId = presetSyncIds.remove(folder.getTitle());
                    }
                    if (syncId == null || folderSyncIds.contains(syncId)) {
                        syncId = SyncIds.generateSyncId();
                    }
                    folder.setSyncId(syncId);
                    ContentValues values = dao.folderToContentValues(folder);
                    // Put explicitly so the row takes the id chosen above rather than one assigned
                    // by SQLite.
                    values.put("_id", folder.getId());
                    if (db.insert("notes_folder", null, values) != -1) {
                        relationFolderId = folder.getId();
                    } else {
                        // A failed insert maps the backup id to 0, and the final pair loop skips
                        // pairs whose folder id is 0.
                        relationFolderId = 0;
                    }
                } else {
                    // Merged folder: its pairs are pointed at the existing local folder and no row
                    // is written for it.
                    relationFolderId = oldFolder.getId();
                }

                // folderId still holds the backup id from before setId. Pairs are rewritten from
                // that id to the local one after the note loop.
                if (!folderIdMap.containsKey(folderId)) {
                    // If the backup lists two folders with the same id, the local id of the first
                    // one is kept.
                    folderIdMap.put(folderId, relationFolderId);
                }
            }

            // Notes are never merged by title: each backup note becomes a new row after the local
            // maximum, so a local maximum of 20 gives 21, 22 and so on.
            long maxNoteId = getMaxNoteId(db);
            Map<Long, Long> noteIdMap = new HashMap<>();
            // Sync ids of existing notes; a restored note keeps its own sync id only when that id
            // is non-null and absent from this set.
            Set<String> noteSyncIds = getSyncIds(db);
            for (Note note : notes) {
                // Backup id, recorded before setId replaces it so that pairs can be remapped.
                long noteId = note.getId();
                long relativeNoteId;
                note.setId(++maxNoteId);
                note.setSyncState(ChangeType.ADDED.getCode());
                if (note.getSyncId() == null || noteSyncIds.contains(note.getSyncId())) {
                    note.setSyncId(SyncIds.generateSyncId());
                }
                ContentValues values = dao.toContentValues(note);
                values.put("_id", note.getId());
                if (db.insert("notes", null, values) != -1) {
                    relativeNoteId = note.getId();
                } else {
                    // As with folders, a failed insert maps to 0, so the pairs of that note are
                    // skipped below.
                    relativeNoteId = 0;
                }

                if (!noteIdMap.containsKey(noteId)) {
                    noteIdMap.put(noteId, relativeNoteId);
                }
            }
            // Each pair is rewritten once, from its backup ids to the local ones.
            for (NoteFolderPairs pair : pairs) {
                // An id that is missing from the map is left as it was in the backup.
                Long mappedFolderId = folderIdMap.get(pair.getFolderId());
                if (mappedFolderId != null) {
                    pair.setFolderId(mappedFolderId);
                }
                Long mappedNoteId = noteIdMap.get(pair.getNoteId());
                if (mappedNoteId != null) {
                    pair.setNoteId(mappedNoteId);
                }
            }

            for (NoteFolderPairs pair : pairs) {
                // A 0 here comes from a failed folder or note insert, or from the backup itself;
                // such pairs are not written.
                if (pair.getNoteId() == 0 || pair.getFolderId() == 0) {
                    continue;
                }
                pair.setSyncState(ChangeType.ADDED.getCode());
                db.insert("notes_associate", null,
                        dao.pairsToContentValues(pair));
            }
            reportProgress(90);
            // Reached only when every step above has run without throwing; a transaction that ends
            // without this mark is rolled back by SQLite.
            db.setTransactionSuccessful();
        } finally {
            DbUtils.endTransaction(db);
            DbManager.getInstance().close();
        }
    }

    /**
     * Brings a BackupVersion7 payload up to this format by giving each note without a sync id a
     * generated one; folders and pairs pass through unchanged.
     */
    protected BackupVersion20Data upgrade(BackupVersion7.BackupPayload payload) {
        Logger2.log("BackupVersion20_00001", "BackupVersion20_00001.onUpgrade");
        List<Note> notes = CollectionUtils.emptyIfNull(payload.notes);
        for (Note note : notes) {
            if (note.getSyncId() == null) {
                note.setSyncId(SyncIds.generateSyncId());
            }
        }
        return new BackupVersion20Data(payload.folders, payload.notes, payload.folderPairs);
    }

    /**
     * Returns the largest folder id, or 0 when the query fails or yields no row; on an empty table
     * max(_id) is NULL, which getLong reads as 0, so the first restored folder gets id 1.
     */
    public long getMaxFolderId(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select max(_id) from notes_folder", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Same as getMaxFolderId, for the notes table.
     */
    public long getMaxNoteId(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select max(_id) from notes", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Collects every note sync id, including null for rows that have none; if a query error
     * occurs, the set holds whatever had been read before it.
     */
    public Set<String> getSyncIds(SQLiteDatabase db) {
        Set<String> syncIds = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select sync_id from notes", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    syncIds.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return syncIds;
    }

    @Override
    public BackupVersion20Data readData(InputStream stream, int dataVersion) throws IOException {
        // The previous format's reader may itself delegate further back, so a very old stream is
        // upgraded one step at a time.
        if (dataVersion < getVersion()) {
            return upgrade(new BackupVersion7(callback).readData(stream, dataVersion));
        }

        // Entries are read in the order writeData wrote them: folders, pairs, notes.
        String foldersJson = BackupStreamUtils.readEntryName(stream);
        reportProgress(10);
        String pairsJson = BackupStreamUtils.readEntryName(stream);
        reportProgress(20);
        String notesJson = BackupStreamUtils.readEntryName(stream);
        reportProgress(30);

        List<NoteFolder> folders = JsonUtils.parseList(foldersJson, NoteFolder.class);
        reportProgress(40);
        List<Note> notes = JsonUtils.parseList(notesJson, Note.class);
        reportProgress(50);
        List<NoteFolderPairs> pairs = JsonUtils.parseList(pairsJson, NoteFolderPairs.class);
        reportProgress(60);
        NoteMediaUtils.relocateNotes(notes);
        reportProgress(70);
        // Files come after the three JSON entries in the stream, so they can only be restored once
        // those have been read.
        BackupStreamUtils.restoreFiles(stream, FileUtils.getFileDir(), this);
        reportProgress(80);

        return new BackupVersion20Data(folders, notes, pairs);
    }

    /**
     * Holder that carries the three lists from readData or upgrade to applyData; any of them may
     * be null, which applyData treats as empty.
     */
    public static class BackupVersion20Data {

        public List<NoteFolder> folders;
        public List<Note> notes;
        public List<NoteFolderPairs> pairs;

        public BackupVersion20Data(List<NoteFolder> folders, List<Note> notes,
                List<NoteFolderPairs> pairs) {
            this.folders = folders;
            this.notes = notes;
            this.pairs = pairs;
        }
    }

}
