/*
 * Backs up and restores notes, folders, their note-folder pairs and picture files in the version 4
 * stream layout. writeData reads all three tables and writes them as three JSON strings in the
 * order folders, pairs, notes, followed by each note's picture files. readData reads them back in
 * that same order; for older streams it reads through BackupVersion3 and upgrades the result.
 * applyData inserts the data in one transaction, reusing folders that already exist by title and
 * rewriting the ids in each pair to the ids the new rows received.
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

import app.util.AppHolder;
import app.common.CollectionUtils;
import app.util.DbUtils;
import app.util.Logger2;

import app.common.JsonUtils;
import app.common.NoteHtmlConverter;
import app.backup3.BackupCallback;
import app.backup3.BackupStream;
import app.backup3.BackupStreamUtils;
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

public class BackupVersion4 extends BackupStream<BackupVersion4.BackupVersion4Data, BackupVersion3.BackupVersion3Data> {

    /**
     * Used both to dump the tables in writeData and to read the folders already stored in
     * applyData.
     */
    private LegacyNoteDbAdapter dbAdapter;

    public BackupVersion4(BackupCallback callback) {
        super(callback);
        this.dbAdapter = new LegacyNoteDbAdapter();
    }

    /**
     * Returns the first folder whose title equals the given one, or null when the list is empty or
     * the title is null or empty, so an untitled backup folder never matches and always gets a new
     * row.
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
        return 4;
    }

    @Override
    public void writeData(OutputStream outputStream) throws IOException {
        List<NoteFolder> folders;
        List<Note> notes;
        List<NoteFolderPairs> folderPairs;

        // The connection is closed in finally, so a failing query still releases it; after this
        // block only the in-memory lists are used.
        try {
            SQLiteDatabase sqLiteDatabase = DbManager.getInstance().open();
            folders = dbAdapter.queryFolders(sqLiteDatabase);
            // Reversing here puts the folders into the stream in the opposite of the adapter's
            // query order, and applyData later inserts them in stream order.
            Collections.reverse(folders);
            folderPairs = dbAdapter.queryPairs(sqLiteDatabase);
            notes = dbAdapter.queryNotes(sqLiteDatabase);
            reportProgress(5);
        } finally {
            DbManager.getInstance().close();
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonFolders = gson.toJson(folders);
        reportProgress(10);
        String jsonNotes = gson.toJson(notes);
        reportProgress(20);
        String jsonFolderPairs = gson.toJson(folderPairs);
        reportProgress(30);

        // The strings must go out as folders, pairs, notes, because readData reads them back by
        // position in that order.
        BackupStreamUtils.writeString(outputStream, jsonFolders);
        reportProgress(40);
        BackupStreamUtils.writeString(outputStream, jsonFolderPairs);
        reportProgress(50);
        BackupStreamUtils.writeString(outputStream, jsonNotes);
        reportProgress(60);

        // Picture files follow the JSON in note order; a null result from splitPictures means the
        // note has nothing to write.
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
    protected void applyData(BackupVersion4Data data) {
        // folders and notes are used without a null check, so they must be lists, possibly empty;
        // only folderPairs may be null.
        List<NoteFolder> folders = data.folders;
        List<Note> notes = data.notes;

        List<NoteFolderPairs> folderPairs = data.folderPairs;
        if (folderPairs == null) {
            folderPairs = new ArrayList<>();
        }

        // With neither folders nor notes there is nothing to insert, so the database is never
        // opened and any pairs are dropped.
        if (folders.isEmpty() && notes.isEmpty()) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DbManager.getInstance().open();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Missing dates are filled from this clock, which is bumped by one after each use, so
            // every filled date differs: a folder with both dates 0 at time T gets created T and
            // modified T+1, and the next such folder starts at T+2. findFolderId finds new folder
            // rows by this date pair.
            long nowTime = System.currentTimeMillis();
            // These sets hold pairs by reference once their id is rewritten, so each pair is
            // remapped at most once. Example: backup folders 1 and 2, and folder 1 gets new id 2;
            // its pair becomes 2 and is skipped when backup folder 2 is processed.
            Set<NoteFolderPairs> folderRemapped = Collections.newSetFromMap(new IdentityHashMap<NoteFolderPairs, Boolean>());
            Set<NoteFolderPairs> noteRemapped = Collections.newSetFromMap(new IdentityHashMap<NoteFolderPairs, Boolean>());

            if (Logger2.enabled) {
                Logger2.debug("BackupVersion4", "restoreFromStream-->insertDataToDatabase folders:" + folders.size());
            }
            // Read once before any insert, so only folders stored before this restore are matched
            // by title; two backup folders with the same title both get new rows.
            List<NoteFolder> dbFolders = dbAdapter.queryFolders(db);

            for (NoteFolder nf : folders) {
                if (nf.getCreatedDate() <= 0) {
                    nf.setCreatedDate(nowTime);
                    nowTime++;
                }
                if (nf.getModifiedDate() <= 0) {
                    nf.setModifiedDate(nowTime);
                    nowTime++;
                }

                // A stored folder with the same title is reused along with its id; otherwise a row
                // is inserted and its id looked up by the folder's created and modified dates.
                NoteFolder sameNameFolder = findFolderByTitle(dbFolders, nf.getTitle());
                long folderID;
                if (sameNameFolder == null) {
                    values.clear();
                    values.put("title", nf.getTitle());
                    values.put("created_date", nf.getCreatedDate());
                    values.put("modified_date", nf.getModifiedDate());
                    db.insert("notes_folder", null, values);

                    folderID = findFolderId(db, nf);
                } else {
                    folderID = sameNameFolder.getId();
                }

                // Each pair still holding this backup folder's old id is pointed at the folder's
                // id in the database.
                for (NoteFolderPairs nfp : folderPairs) {
                    if (nfp.getFolderId() == nf.getId() && folderRemapped.add(nfp)) {
                        nfp.setFolderId(folderID);
                    }
                }
            }
            if (Logger2.enabled) {
                Logger2.debug("BackupVersion4", "restoreFromStream-->insertDataToDatabase notes:" + notes.size());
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

                // A null custom path is stored as an empty string; list mode and favorite are
                // stored as 1 or 0.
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
                // Takes the largest id among rows with this title, expected to be the row just
                // inserted.
                long noteId = findNoteId(db, nd);

                //Point the pairs of this note at its newly inserted id
                for (NoteFolderPairs nfp : folderPairs) {
                    if (nfp.getNoteId() == nd.getId() && noteRemapped.add(nfp)) {
                        nfp.setNoteId(noteId);
                    }
                }
            }

            //Recreate the links between notes and folders
            for (NoteFolderPairs nfp : folderPairs) {
                // An id of 0 is what findFolderId and findNoteId return when no row is found, so
                // such pairs get no link row.
                if (nfp.getNoteId() == 0 || nfp.getFolderId() == 0) {
                    continue;
                }

                values.clear();
                values.put("note_id", nfp.getNoteId());
                values.put("folder_id", nfp.getFolderId());
                db.insert("notes_associate", null, values);
            }

            // Reached only if every insert succeeded. Any exception skips this call and is
            // rethrown, so restore reports the failure to its caller.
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
     * Converts version 3 data by running each note's content through
     * NoteHtmlConverter.convertToRichText with the application context, changing the notes in
     * place; folders and pairs are passed on as read.
     */
    protected BackupVersion4Data upgrade(BackupVersion3.BackupVersion3Data from) {
        Logger2.info("BackupVersion4", "BackupVersion4.onUpgrade");
        for (Note note : from.notes) {
            Logger2.info("BackupVersion4", "转换前 content = " + note.getContent());
            note.setContent(NoteHtmlConverter.convertToRichText(AppHolder.getInstance().getContext(), note.getContent()));
            Logger2.info("BackupVersion4", "转换后 content = " + note.getContent());
        }
        return new BackupVersion4Data(from.folders, from.notes, from.pairs);
    }

    /**
     * Returns the largest id among folder rows with exactly this folder's created and modified
     * dates, bound as decimal strings. Gives 0 when the cursor is empty or the value is negative;
     * on an exception the stack trace is printed and 0 returned.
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
     * Returns the largest note id with this title, or 0 when no row comes back or the query
     * throws. A null title needs the separate "is null" query, since "title = ?" never matches
     * NULL in SQL.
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
    public BackupVersion4Data readData(InputStream inputStream, int version) throws IOException {
        // The same stream and version go to BackupVersion3, and its data is upgraded, so any
        // version below 4 ends up in this class's data shape.
        if (version < 4) {
            BackupVersion3 backupVersion3 = new BackupVersion3(callback);
            BackupVersion3.BackupVersion3Data backupVersion3Data = backupVersion3.readData(inputStream, version);
            return upgrade(backupVersion3Data);
        } else {
            // Reads the folders, pairs and notes strings in the order writeData wrote them; the
            // pairs are parsed last even though they are read second.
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

            // The picture files follow the three JSON strings, so they can only be restored after
            // all three are consumed.
            BackupFiles.restoreFiles(inputStream);
            reportProgress(80);
            return new BackupVersion4Data(noteFolders, noteDatas, noteFolderPairs);
        }
    }

    /**
     * Holds the three parsed lists; folderPairs may be null, which applyData treats as an empty
     * list.
     */
    public static class BackupVersion4Data {
        public List<NoteFolder> folders;
        public List<Note> notes;
        public List<NoteFolderPairs> folderPairs;

        public BackupVersion4Data(List<NoteFolder> folders, List<Note> notes, List<NoteFolderPairs> folderPairs) {
            this.folders = folders;
            this.notes = notes;
            this.folderPairs = folderPairs;
        }
    }
}
