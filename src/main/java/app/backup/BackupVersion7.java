/*
 * Backup stream format version 7 stores the same three JSON sections as version 6 (folders,
 * folder-note pairs, notes), followed by the note attachment files. writeData serializes the
 * database contents and then writes each attachment collected from the notes. readData for version
 * 7 or newer parses the JSON, relocates note media paths, and then restores the attached files
 * from the rest of the stream. Older streams pass through BackupVersion6 and upgrade. applyData
 * merges the payload into the database in one transaction, remapping pair ids from backup ids to
 * local ids.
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
import util.FileUtils;
import app.util.Logger2;

import app.common.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.backup3.BackupCallback;
import app.backup3.BackupStream;
import app.backup3.BackupStreamUtils;
import app.database.upgrade.DbManager;
import notes.db.LegacyNoteDbAdapter;

/**
 * The first type argument is this version's payload and the second is the payload of the previous
 * version, which upgrade converts.
 */
public class BackupVersion7 extends BackupStream<BackupVersion7.BackupPayload, BackupVersion6.BackupPayload> {

    private LegacyNoteDbAdapter dbAdapter = new LegacyNoteDbAdapter();

    public BackupVersion7(BackupCallback callback) {
        super(callback);
    }

    /**
     * Returns the first folder with an equal title. A null or empty title, or an empty list,
     * yields null, so such folders are always inserted.
     */
    private NoteFolder findFolderByTitle(List<NoteFolder> allFolders, String title) {
        if (CollectionUtils.size(allFolders) != 0 && !TextUtils.isEmpty(title)) {
            for (NoteFolder folder : allFolders) {
                if (title.equals(folder.getTitle())) {
                    return folder;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Holds backup ids until applyData rewrites the pair ids to the ids of the inserted rows.
     */
    public static class BackupPayload {
        public List<NoteFolder> folders;
        public List<Note> notes;
        public List<NoteFolderPairs> folderPairs;

        public BackupPayload(List<NoteFolder> folders, List<Note> notes, List<NoteFolderPairs> folderPairs) {
            this.folders = folders;
            this.notes = notes;
            this.folderPairs = folderPairs;
        }
    }

    @Override
    public int getVersion() {
        return 7;
    }

    @Override
    public void writeData(OutputStream os) throws IOException {
        List<NoteFolder> folderList;
        List<NoteFolderPairs> folderPairsList;
        List<Note> noteList;
        try {
            // Loads all three lists before anything is written to os; the database is closed in
            // finally even if a query throws.
            SQLiteDatabase db = DbManager.getInstance().open();
            folderList = dbAdapter.queryFolders(db);
            // Folders are written in the reverse of query order, and restore inserts them in the
            // order read.
            Collections.reverse(folderList);
            folderPairsList = dbAdapter.queryPairs(db);
            noteList = dbAdapter.queryNotes(db);
            reportProgress(5);
        } finally {
            DbManager.getInstance().close();
        }

        // With HTML escaping disabled, markup characters in note content stay literal in the JSON.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String folderData = gson.toJson(folderList);
        reportProgress(10);
        String pairsData = gson.toJson(folderPairsList);
        reportProgress(20);
        String noteData = gson.toJson(noteList);
        reportProgress(30);

        // The JSON sections must come first and in this order, since readData reads them before
        // restoring files.
        BackupStreamUtils.writeString(os, folderData);
        reportProgress(40);
        BackupStreamUtils.writeString(os, pairsData);
        reportProgress(50);
        BackupStreamUtils.writeString(os, noteData);
        reportProgress(60);

        // The attachments follow the three JSON sections, one file record per path collected from
        // the notes.
        Iterator<String> iterator = NoteMediaUtils.collectAttachments(noteList).iterator();
        while (iterator.hasNext()) {
            BackupStreamUtils.writeFile(os, iterator.next(), this);
        }
        reportProgress(80);
    }

    @Override
    protected void applyData(BackupPayload data) {
        List<NoteFolder> folders = data.folders;
        List<Note> notes = data.notes;
        List<NoteFolderPairs> folderPairs = data.folderPairs;
        // A missing pair list is treated as empty so the loops below need no null checks.
        if (folderPairs == null) {
            folderPairs = new ArrayList<>();
        }
        // Returns without touching the database when there are no folders and no notes; pairs
        // alone are ignored.
        if (folders.isEmpty() && notes.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = DbManager.getInstance().open();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            if (Logger2.debug) {
                Logger2.log("BackupVersion7", "restoreFromStream-->insertDataToDatabase folders:" + folders.size());
            }
            List<NoteFolder> allFolders = dbAdapter.queryFolders(db);
            // Identity set of pairs already given a local folder id. It keeps a rewritten id that
            // happens to equal a later backup folder id from being remapped a second time.
            Set<NoteFolderPairs> folderMapped = Collections.newSetFromMap(new IdentityHashMap<NoteFolderPairs, Boolean>());
            for (NoteFolder folder : folders) {
                long folderId;
                NoteFolder sameFolder = findFolderByTitle(allFolders, folder.getTitle());
                if (sameFolder == null) {
                    values.clear();
                    values.put("title", folder.getTitle());
                    values.put("created_date", folder.getCreatedDate());
                    values.put("modified_date", folder.getModifiedDate());
                    db.insert("notes_folder", null, values);
                    // The inserted folder's id is found again by its dates; a failed lookup yields
                    // 0.
                    folderId = findFolderId(db, folder);
                } else {
                    // An existing folder with the same title is reused without an insert.
                    folderId = sameFolder.getId();
                }
                for (NoteFolderPairs folderPair : folderPairs) {
                    if (folderPair.getFolderId() == folder.getId() && folderMapped.add(folderPair)) {
                        folderPair.setFolderId(folderId);
                    }
                }
            }
            if (Logger2.debug) {
                Logger2.log("BackupVersion7", "restoreFromStream-->insertDataToDatabase notes:" + notes.size());
            }
            // Separate identity set for note ids, so a pair's note id is rewritten at most once
            // even if its new value equals a later backup note id.
            Set<NoteFolderPairs> noteMapped = Collections.newSetFromMap(new IdentityHashMap<NoteFolderPairs, Boolean>());
            for (Note note : notes) {
                values.clear();
                values.put("title", note.getTitle());
                values.put("content", note.getContent());
                values.put("created_date", note.getCreatedDate());
                values.put("modified_date", note.getModifiedDate());
                values.put("alert_date", note.getAlertDate());
                values.put("trash_date", note.getTrashDate());
                values.put("archive_date", note.getArchiveDate());
                values.put("pin_date", note.getPinDate());
                values.put("locked_date", note.getLockDate());
                values.put("bg_color_id", note.getBgColorId());
                // A null custom path is stored as an empty string.
                values.put("custom_path", note.getCustomPath() == null ? "" : note.getCustomPath());
                values.put("list_mode", note.isListMode() ? 1 : 0);
                values.put("repeat_type", note.getRepeatType());
                values.put("custom_sort", note.getCustomSort());
                values.put("favorite_note", note.isFavorite() ? 1 : 0);
                values.put("widget_id", note.getWidgetId());
                values.put("widget_type", note.getWidgetType());
                values.put("pictures", note.getPictures());
                values.put("type", note.getType());
                db.insert("notes", null, values);
                // The id of the note just inserted is found again by title; 0 if the lookup fails.
                long noteId = findNoteId(db, note);
                for (NoteFolderPairs folderPair : folderPairs) {
                    if (folderPair.getNoteId() == note.getId() && noteMapped.add(folderPair)) {
                        folderPair.setNoteId(noteId);
                    }
                }
            }

            for (NoteFolderPairs folderPair : folderPairs) {
                // A pair with a zero id on either side is skipped, so a failed lookup does not
                // produce a link row.
                if (folderPair.getNoteId() != 0 && folderPair.getFolderId() != 0) {
                    values.clear();
                    values.put("note_id", folderPair.getNoteId());
                    values.put("folder_id", folderPair.getFolderId());
                    db.insert("notes_associate", null, values);
                }
            }
            // The transaction is marked successful only after all inserts; an exception skips this
            // and is rethrown after debug logging.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger2.debug) {
                e.printStackTrace();
            }
            throw e;
        } finally {
            // The transaction is ended before the database is closed.
            DbUtils.endTransaction(db);
            DbManager.getInstance().close();
        }

    }

    /**
     * Version 6 data carries the same three lists, which are passed through unchanged.
     */
    protected BackupPayload upgrade(BackupVersion6.BackupPayload data) {
        Logger2.print("BackupVersion7", "BackupVersion7.onUpgrade");
        return new BackupPayload(data.folders, data.notes, data.folderPairs);
    }

    public long findFolderId(SQLiteDatabase db, NoteFolder folder) {
        Cursor cursor = null;
        try {
            // Picks the highest _id among folders with the same created and modified dates.
            // Math.max keeps the result at 0 or above, and exceptions return 0.
            cursor = db.rawQuery("select max(_id) from notes_folder where created_date = ? and modified_date = ?", new String[]{String.valueOf(folder.getCreatedDate()), String.valueOf(folder.getModifiedDate())});
            if (cursor != null && cursor.moveToFirst()) {
                return Math.max(0L, cursor.getLong(0));
            }
            return 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            DbUtils.closeCursor(cursor);
        }
    }

    public long findNoteId(SQLiteDatabase db, Note note) {
        Cursor cursor = null;
        try {
            // A null title uses "is null", because "= ?" never matches NULL. The highest matching
            // _id is taken as the newly inserted note.
            cursor = note.getTitle() == null
                    ? db.rawQuery("select max(_id) from notes where title is null", null)
                    : db.rawQuery("select max(_id) from notes where title = ?", new String[]{note.getTitle()});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return 0L;
    }

    @Override
    public BackupPayload readData(InputStream is, int version) throws IOException {
        // Streams older than version 7 are read by BackupVersion6, possibly further down the
        // chain, then upgraded; the file-restore step below does not run for them.
        if (version < 7) {
            return upgrade(new BackupVersion6(callback).readData(is, version));
        }
        // Strings are read in the order writeData writes them: folders, pairs, notes.
        String folderData = BackupStreamUtils.readEntryName(is);
        reportProgress(10);
        String pairsData = BackupStreamUtils.readEntryName(is);
        reportProgress(20);
        String noteData = BackupStreamUtils.readEntryName(is);
        reportProgress(30);

        List<NoteFolder> folders = JsonUtils.parseList(folderData, NoteFolder.class);
        reportProgress(40);
        List<Note> notes = JsonUtils.parseList(noteData, Note.class);
        reportProgress(50);
        List<NoteFolderPairs> folderPairs = JsonUtils.parseList(pairsData, NoteFolderPairs.class);
        reportProgress(60);
        // Media paths in the parsed notes are relocated before the attachment files are restored.
        NoteMediaUtils.relocateNotes(notes);
        reportProgress(70);
        // File records follow the JSON sections, so they can only be restored after all three
        // strings have been consumed from the stream.
        BackupStreamUtils.restoreFiles(is, FileUtils.getRootPath(), this);
        reportProgress(80);
        return new BackupPayload(folders, notes, folderPairs);
    }
}
