/*
 * Backs up and restores folders, folder-note pairs and notes in the same stream layout as
 * BackupVersion20, but reads and writes entities through NoteDbAdapterWithFont. writeData
 * serialises the three lists and the attachments. readData reads them back, or for an older stream
 * reads with BackupVersion20 and passes the notes through FontNameMigration in upgrade. applyData
 * inserts new folders and all notes inside one transaction. It rewrites each pair's backup ids to
 * local ids inside the folder and note loops, and uses identity sets so that no pair is remapped
 * twice.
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
import app.database.FontNameMigration;
import app.database.upgrade.DbManager;
import app.sync.ChangeType;
import notes.db.NoteDbAdapterWithFont;

import app.util.AppHolder;
import app.util.DbUtils;
import util.FileUtils;
import app.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackupVersion21 extends BackupStream<BackupVersion21.BackupVersion21Data, BackupVersion20.BackupVersion20Data> {

    /**
     * Adapter used both to query the three tables for a backup and to turn entities into
     * ContentValues on restore.
     */
    private NoteDbAdapterWithFont dao = new NoteDbAdapterWithFont();

    public BackupVersion21(BackupCallback callback) {
        super(callback);
    }

    @Override
    public int getVersion() {
        // Streams with a lower version are read by BackupVersion20 and then upgraded.
        return 2100001;
    }

    @Override
    public void writeData(OutputStream stream) throws IOException {
        List<NoteFolder> folders;
        List<NoteFolderPairs> pairs;
        List<Note> notes;
        try {
            // The lists are loaded while the database is open; serialising and writing files
            // happen after it is closed.
            SQLiteDatabase db = DbManager.getInstance().open();
            folders = dao.queryFolders(db);
            pairs = dao.queryPairs(db);
            notes = dao.queryNotes(db);
            reportProgress(5);
        } finally {
            DbManager.getInstance().close();
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String foldersJson = gson.toJson(folders);
        reportProgress(10);
        String pairsJson = gson.toJson(pairs);
        reportProgress(20);
        String notesJson = gson.toJson(notes);
        reportProgress(30);

        // This order must match the order in which readData reads the entries.
        BackupStreamUtils.writeString(stream, foldersJson);
        reportProgress(40);
        BackupStreamUtils.writeString(stream, pairsJson);
        reportProgress(50);
        BackupStreamUtils.writeString(stream, notesJson);
        reportProgress(60);
        // Attachment files follow the three JSON strings in the stream.
        for (String file : NoteMediaUtils.collectAttachments(notes)) {
            BackupStreamUtils.writeFile(stream, file, this);
        }
        reportProgress(80);
    }

    @Override
    protected void applyData(BackupVersion21Data data) {
        List<NoteFolder> folders = CollectionUtils.emptyIfNull(data.folders);
        List<Note> notes = CollectionUtils.emptyIfNull(data.notes);
        List<NoteFolderPairs> pairs = CollectionUtils.emptyIfNull(data.pairs);
        // Pairs alone, with no folders or notes, are ignored and the database is not opened.
        if (folders.isEmpty() && notes.isEmpty()) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DbManager.getInstance().open();
            db.beginTransaction();
            // Incremented once per inserted folder, so with now = 1000 the first folder gets
            // 1000/1001 and the second 1001/1002 as created/modified.
            long now = System.currentTimeMillis();

            List<NoteFolder> currentFolders = dao.queryFolders(db);
            // A backup folder whose title matches a local folder is merged into that folder
            // instead of being inserted.
            Map<String, NoteFolder> folderMap = CollectionUtils.toMap(currentFolders, new CollectionUtils.MapFiller<NoteFolder, String, NoteFolder>() {
                @Override
                public void fill(Map<String, NoteFolder> map, NoteFolder noteFolder) {
                    map.put(noteFolder.getTitle(), noteFolder);
                }
            });
            // Local folder sync ids; a new folder that carries one of them gets a generated id
            // instead.
            Set<String> folderSyncIds = CollectionUtils.toSet(currentFolders, new CollectionUtils.SetFiller<NoteFolder, String>() {
                @Override
                public void fill(Set<String> set, NoteFolder noteFolder) {
                    set.add(noteFolder.getSyncId());
                }
            });
            Map<String, String> presetSyncIds = SyncIds.presetSyncIds(AppHolder.getInstance().getContext());
            // New folders are numbered after the local maximum: with a maximum of 2, they become
            // 3, 4 and so on.
            long maxFolderId = getMaxFolderId(db);
            // Pairs whose folder id has already been rewritten, compared by reference rather than
            // equals, so two equal pairs are tracked separately.
            Set<NoteFolderPairs> folderMappedPairs = Collections.newSetFromMap(new IdentityHashMap<NoteFolderPairs, Boolean>());
            for (NoteFolder folder : folders) {
                final NoteFolder oldFolder = folderMap.get(folder.getTitle());
                // Backup id, read before setId replaces it, for matching pairs.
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
                        // remove ensures each preset id is used for at most one folder in this
                        // restore.
                        syncId = presetSyncIds.remove(folder.getTitle());
                    }
                    if (syncId == null || folderSyncIds.contains(syncId)) {
                        syncId = SyncIds.generateSyncId();
                    }
                    folder.setSyncId(syncId);
                    ContentValues values = dao.folderToContentValues(folder);
                    // Forces the row to take the id chosen above.
                    values.put("_id", folder.getId());
                    if (db.insert("notes_folder", null, values) != -1) {
                        relationFolderId = folder.getId();
                    } else {
                        // A failed insert leaves 0 as the target, so the affected pairs are
                        // skipped when pairs are inserted.
                        relationFolderId = 0;
                    }
                } else {
                    // Merged folder: no insert, and its pairs point at the existing local id.
                    relationFolderId = oldFolder.getId();
                }

                // Each backup folder scans every pair and rewrites those still holding its backup
                // id. The add check stops a pair from moving twice: with a local maximum of 2,
                // backup folder 1 becomes 3 and its pairs are set to 3; without the check, a later
                // backup folder whose id is 3 would pick those pairs up again.
                for (NoteFolderPairs pair : pairs) {
                    if (pair.getFolderId() == folderId && folderMappedPairs.add(pair)) {
                        pair.setFolderId(relationFolderId);
                    }
                }
            }

            // Every backup note becomes a new row after the local maximum; notes are never merged.
            long maxNoteId = getMaxNoteId(db);
            // A note keeps its sync id only when that id is non-null and not already used by a
            // local note.
            Set<String> noteSyncIds = getSyncIds(db);
            // Same reference-based guard as folderMappedPairs, applied to note ids.
            Set<NoteFolderPairs> noteMappedPairs = Collections.newSetFromMap(new IdentityHashMap<NoteFolderPairs, Boolean>());
            for (Note note : notes) {
                // Backup id, recorded before setId so pairs can still be matched to this note.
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
                    // 0 marks a failed insert; pairs that refer to this note are skipped below.
                    relativeNoteId = 0;
                }

                // Same single-rewrite scan as for folders, so a new note id that equals a later
                // backup note id cannot move a pair twice.
                for (NoteFolderPairs pair : pairs) {
                    if (pair.getNoteId() == noteId && noteMappedPairs.add(pair)) {
                        pair.setNoteId(relativeNoteId);
                    }
                }
            }

            for (NoteFolderPairs pair : pairs) {
                // Pairs left with a 0 folder or note id, from a failed insert or from the backup,
                // are not written.
                if (pair.getNoteId() == 0 || pair.getFolderId() == 0) {
                    continue;
                }
                pair.setSyncState(ChangeType.ADDED.getCode());
                db.insert("notes_associate", null,
                        dao.pairsToContentValues(pair));
            }
            reportProgress(90);
            // Only reached when nothing above threw; otherwise the transaction ends unmarked and
            // SQLite rolls back its inserts.
            db.setTransactionSuccessful();
        } finally {
            DbUtils.endTransaction(db);
            DbManager.getInstance().close();
        }
    }

    /**
     * Upgrades data in the previous format by running its notes through
     * FontNameMigration.convertSpans; folders and pairs pass through unchanged.
     */
    protected BackupVersion21Data upgrade(BackupVersion20.BackupVersion20Data data) {
        Logger2.log("BackupVersion20_00001", "BackupVersion21_00001.onUpgrade");
        FontNameMigration.convertSpans(data.notes);
        return new BackupVersion21Data(data.folders, data.notes, data.pairs);
    }

    /**
     * Largest folder id, or 0 when the table is empty (NULL reads as 0) or the query fails.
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
     * Every sync id in notes, null included; a query error returns what was read before it.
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
    public BackupVersion21Data readData(InputStream stream, int dataVersion) throws IOException {
        // The previous reader may delegate further back, so older streams are upgraded one format
        // at a time.
        if (dataVersion < getVersion()) {
            return upgrade(new BackupVersion20(callback).readData(stream, dataVersion));
        }

        // Read in the order writeData wrote them: folders, pairs, notes.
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
        // Files are restored last because they follow the JSON entries in the stream.
        BackupStreamUtils.restoreFiles(stream, FileUtils.getFileDir(), this);
        reportProgress(80);

        return new BackupVersion21Data(folders, notes, pairs);
    }

    /**
     * Carries the three lists to applyData; null lists are treated as empty there.
     */
    public static class BackupVersion21Data {

        public List<NoteFolder> folders;
        public List<Note> notes;
        public List<NoteFolderPairs> pairs;

        public BackupVersion21Data(List<NoteFolder> folders, List<Note> notes,
                List<NoteFolderPairs> pairs) {
            this.folders = folders;
            this.notes = notes;
            this.pairs = pairs;
        }
    }

}
