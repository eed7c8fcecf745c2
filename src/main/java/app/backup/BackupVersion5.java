/*
 * Backs up and restores notes, folders, note-folder pairs and picture files in the version 5
 * stream layout. writeData dumps the three tables as JSON strings, written folders, pairs, notes,
 * followed by each note's picture files. readData reads that layout back. For any version below 5
 * it reads through BackupVersion4, which may in turn read through BackupVersion3, then upgrades
 * the notes. applyData inserts everything in one transaction, reusing folders that match by title
 * and rewriting each pair's folder and note ids to the new rows; unlike BackupVersion4, folder
 * dates are inserted as read.
 */
package app.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;

import app.common.CollectionUtils;
import app.util.DbUtils;
import app.util.Logger2;

import app.common.JsonUtils;
import app.backup3.BackupCallback;
import app.backup3.BackupStream;
import app.backup3.BackupStreamUtils;
import app.database.DbUpgradeTo16;
import app.database.upgrade.DbManager;
import notes.db.LegacyNoteDbAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class BackupVersion5 extends BackupStream<BackupVersion5.BackupVersion5Data, BackupVersion4.BackupVersion4Data> {

    /**
     * Serves writeData for the table dumps and applyData for the list of folders already stored.
     */
    private LegacyNoteDbAdapter dbAdapter;

    public BackupVersion5(BackupCallback callback) {
        super(callback);
        this.dbAdapter = new LegacyNoteDbAdapter();
    }

    /**
     * Gives the first folder with an equal title, or null for an empty list or a null or empty
     * title, so untitled backup folders are always inserted as new rows.
     */
    private NoteFolder findFolderByTitle(List<NoteFolder> folders, String title) {
        if (CollectionUtils.size(folders) == 0 || TextUtils.isEmpty(title)) {
            return null;
        }

        for (NoteFolder folder : folders) {
            if (title.equals(folder.getTitle())) {
                return folder;
            }
        }
        return null;
    }

    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public void writeData(OutputStream outputStream) throws IOException {
        List<NoteFolder> folders;
        List<Note> notes;
        List<NoteFolderPairs> folderPairs;

        // Closing in finally releases the connection even when a query throws; later steps use
        // only the lists.
        try {
            SQLiteDatabase sqLiteDatabase = DbManager.getInstance().open();
            folders = dbAdapter.queryFolders(sqLiteDatabase);
            // The folders are stored in the stream in reverse query order, which is the order
            // applyData inserts them.
            Collections.reverse(folders);
            folderPairs = dbAdapter.queryPairs(sqLiteDatabase);
            notes = dbAdapter.queryNotes(sqLiteDatabase);
            reportProgress(5);
        } finally {
            DbManager.getInstance().close();
        }

        // HTML escaping is off, so characters like <, > and & stay literal in the JSON.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonFolders = gson.toJson(folders);
        reportProgress(10);
        String jsonFolderPairs = gson.toJson(folderPairs);
        reportProgress(20);
        String jsonNotes = gson.toJson(notes);
        reportProgress(30);

        // readData reads these back by position, so the order folders, pairs, notes must not
        // change.
        BackupStreamUtils.writeString(outputStream, jsonFolders);
        reportProgress(40);
        BackupStreamUtils.writeString(outputStream, jsonFolderPairs);
        reportProgress(50);
        BackupStreamUtils.writeString(outputStream, jsonNotes);
        reportProgress(60);

        // Each note's picture files are appended after the JSON; a null split means none.
        for (Note note : notes) {
            String[] splitPictures = BackupFiles.splitPictures(note.getPictures());
            if (splitPictures != null) {
                for (String picture : splitPictures) {
                    BackupFiles.writeFile(outputStream, picture);
                }
            }
        }
        reportProgress(80);
    }

    @Override
    protected void applyData(BackupVersion5Data data) {
        // folders and notes must be non-null lists; folderPairs alone may be null.
        List<NoteFolder> folders = data.folders;
        List<Note> notes = data.notes;

        List<NoteFolderPairs> folderPairs = data.folderPairs;
        if (folderPairs == null) {
            folderPairs = new ArrayList<>();
        }

        // Without folders or notes nothing is written and the database stays closed; pairs alone
        // are dropped.
        if (folders.isEmpty() && notes.isEmpty()) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DbManager.getInstance().open();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Tracked by reference so each pair is rewritten at most once. Example: backup notes 5
            // and 9, with note 5 inserted as 9; its pair becomes 9 and is then skipped when backup
            // note 9 is handled.
            Set<NoteFolderPairs> folderMapped = Collections.newSetFromMap(new IdentityHashMap<NoteFolderPairs, Boolean>());
            Set<NoteFolderPairs> noteMapped = Collections.newSetFromMap(new IdentityHashMap<NoteFolderPairs, Boolean>());

            if (Logger2.enabled) {
                Logger2.debug("BackupVersion5", "restoreFromStream-->insertDataToDatabase folders:" + folders.size());
            }
            // This snapshot is taken before the inserts, so a folder added by this restore is not
            // matched by a later folder of the same title.
            List<NoteFolder> dbFolders = dbAdapter.queryFolders(db);

            for (NoteFolder nf : folders) {
                // Reuses the id of a stored folder with the same title; otherwise inserts a row.
                NoteFolder sameNameFolder = findFolderByTitle(dbFolders, nf.getTitle());
                long folderID;
                if (sameNameFolder == null) {
                    values.clear();
                    values.put("title", nf.getTitle());
                    values.put("created_date", nf.getCreatedDate());
                    values.put("modified_date", nf.getModifiedDate());
                    db.insert("notes_folder", null, values);

                    // The lookup uses the dates exactly as read from the backup, so the id found
                    // is the largest one among all folders sharing that created and modified pair.
                    folderID = findFolderId(db, nf);
                } else {
                    folderID = sameNameFolder.getId();
                }

                // Points each pair that still holds this backup folder's old id at the folder's
                // database id.
                for (NoteFolderPairs nfp : folderPairs) {
                    if (nfp.getFolderId() == nf.getId() && folderMapped.add(nfp)) {
                        nfp.setFolderId(folderID);
                    }
                }
            }
            if (Logger2.enabled) {
                Logger2.debug("BackupVersion5", "restoreFromStream-->insertDataToDatabase notes:" + notes.size());
            }
            for (Note nd : notes) {
                values.clear();
                values.put("title", nd.getTitle());
                values.put("content", nd.getContent());

                values.put("created_date", nd.getCreatedDate());
                values.put("modified_date", nd.getModifiedDate());
                values.put("alert_date", nd.getAlertDate());
                values.put("trash_date", nd.getTrashDate());
                values.put("archive_date", nd.getArchiveDate());

                values.put("pin_date", nd.getPinDate());
                values.put("locked_date", nd.getLockDate());
                values.put("bg_color_id", nd.getBgColorId());

                // A null custom path becomes an empty string; list mode and favorite become 1 or
                // 0.
                values.put("custom_path", nd.getCustomPath() == null ? "" : nd.getCustomPath());
                values.put("list_mode", nd.isListMode() ? 1 : 0);
                values.put("repeat_type", nd.getRepeatType());
                values.put("custom_sort", nd.getCustomSort());

                values.put("favorite_note", nd.isFavorite() ? 1 : 0);
                values.put("widget_id", nd.getWidgetId());
                values.put("widget_type", nd.getWidgetType());

                values.put("pictures", nd.getPictures());
                values.put("type", nd.getType());

                db.insert("notes", null, values);
                // The largest id with this title is taken as the note just inserted.
                long noteId = findNoteId(db, nd);

                //Point the pairs of this note at its newly inserted id
                for (NoteFolderPairs nfp : folderPairs) {
                    if (nfp.getNoteId() == nd.getId() && noteMapped.add(nfp)) {
                        nfp.setNoteId(noteId);
                    }
                }
            }

            //Recreate the links between notes and folders
            for (NoteFolderPairs nfp : folderPairs) {
                // 0 is the not-found result of findFolderId and findNoteId, so such pairs are not
                // linked.
                if (nfp.getNoteId() == 0 || nfp.getFolderId() == 0) {
                    continue;
                }

                values.clear();
                values.put("note_id", nfp.getNoteId());
                values.put("folder_id", nfp.getFolderId());
                db.insert("notes_associate", null, values);
            }

            // Skipped when anything above throws. The exception is printed when logging is
            // enabled and rethrown to the caller.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger2.enabled) {
                e.printStackTrace();
            }
            throw e;
        } finally {
            DbUtils.closeDatabase(db);
            DbManager.getInstance().close();
        }
    }

    /**
     * Hands the notes to DbUpgradeTo16.upgradeNotes and ignores its return value, so the same note
     * objects go on into the result with the folders and pairs unchanged.
     */
    protected BackupVersion5Data upgrade(BackupVersion4.BackupVersion4Data from) {
        Logger2.info("BackupVersion5", "BackupVersion5.onUpgrade");
        DbUpgradeTo16.upgradeNotes(from.notes);
        return new BackupVersion5Data(from.folders, from.notes, from.folderPairs);
    }

    /**
     * Gives the largest folder id whose created and modified dates equal this folder's, with the
     * dates bound as decimal strings. Returns 0 for an empty cursor or a negative value; if the
     * query throws, the trace is printed and 0 returned.
     */
    public long findFolderId(SQLiteDatabase db, NoteFolder folder) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select max(_id) from notes_folder where created_date = ? and modified_date = ?", new String[]{String.valueOf(folder.getCreatedDate()), String.valueOf(folder.getModifiedDate())});
            if (cursor != null && cursor.moveToFirst()) {
                return Math.max(0L, cursor.getLong(0));
            } else {
                return 0L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(cursor);
        }
        return 0L;
    }

    /**
     * Gives the largest note id with this title, or 0 when nothing comes back or the query throws.
     * A null title uses "is null" because "title = ?" cannot match NULL.
     */
    public long findNoteId(SQLiteDatabase db, Note note) {
        Cursor cursor = null;
        try {
            cursor = note.getTitle() == null
                    ? db.rawQuery("select max(_id) from notes where title is null", null)
                    : db.rawQuery("select max(_id) from notes where title = ?", new String[]{note.getTitle()});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(cursor);
        }
        return 0L;
    }

    @Override
    public BackupVersion5Data readData(InputStream inputStream, int version) throws IOException {
        // A version 3 stream passes through BackupVersion4, which reads it with BackupVersion3, so
        // the notes get both content upgrades in turn.
        if (version < 5) {
            BackupVersion4 backupVersion4 = new BackupVersion4(callback);
            BackupVersion4.BackupVersion4Data backupVersion4Data = backupVersion4.readData(inputStream, version);
            return upgrade(backupVersion4Data);
        } else {
            // The order folders, pairs, notes matches writeData; the pairs are parsed last
            // although read second.
            String jsonFolders = BackupStreamUtils.readEntryName(inputStream);
            reportProgress(10);
            String jsonFolderPairs = BackupStreamUtils.readEntryName(inputStream);
            reportProgress(20);
            String jsonNotes = BackupStreamUtils.readEntryName(inputStream);
            reportProgress(30);
            List<NoteFolder> noteFolders = JsonUtils.parseList(jsonFolders, NoteFolder.class);
            reportProgress(40);
            List<Note> noteDatas = JsonUtils.parseList(jsonNotes, Note.class);
            reportProgress(50);
            List<NoteFolderPairs> noteFolderPairs = JsonUtils.parseList(jsonFolderPairs, NoteFolderPairs.class);
            reportProgress(60);

            // The picture files come after the three JSON strings in the stream and are restored
            // here.
            BackupFiles.restoreFiles(inputStream);
            reportProgress(80);
            return new BackupVersion5Data(noteFolders, noteDatas, noteFolderPairs);
        }
    }

    /**
     * Carries the three parsed lists; a null folderPairs is treated as empty by applyData.
     */
    public static class BackupVersion5Data {
        public List<NoteFolder> folders;
        public List<Note> notes;
        public List<NoteFolderPairs> folderPairs;

        public BackupVersion5Data(List<NoteFolder> folders, List<Note> notes, List<NoteFolderPairs> folderPairs) {
            this.folders = folders;
            this.notes = notes;
            this.folderPairs = folderPairs;
        }
    }
}
