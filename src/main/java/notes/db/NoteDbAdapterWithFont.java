/*
 * Converts notes, folders and note-folder links to and from the rows of a schema that adds a
 * font_name column to the note table alongside sync_id and sync_state. Write methods build
 * ContentValues without the row id; read methods map the current cursor row by column name. Each
 * query runs a raw select, passes every row through its read method and closes the cursor in
 * finally. Errors are not caught, so they reach the caller. Only the write path fills defaults: an
 * empty custom path and the font name "system".
 */
package notes.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;

import app.util.DbUtils;
import app.database.upgrade.RetentionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Column lookups are not range-checked, which lint would flag without this annotation; each named
 * column must exist in the row.
 */
@SuppressLint("Range")
public class NoteDbAdapterWithFont extends DbAdapterBase {

    /**
     * Produces the full note column set, font included, but no _id, so the values never carry a
     * row id.
     */
    public ContentValues toContentValues(Note note) {
        ContentValues cv = new ContentValues();
        cv.put("title", note.getTitle());
        cv.put("content", note.getContent());
        cv.put("created_date", note.getCreatedDate());
        cv.put("modified_date", note.getModifiedDate());
        cv.put("alert_date", note.getAlertDate());
        cv.put("trash_date", note.getTrashDate());
        cv.put("archive_date", note.getArchiveDate());
        cv.put("pin_date", note.getPinDate());
        cv.put("locked_date", note.getLockDate());
        cv.put("bg_color_id", note.getBgColorId());
        // Null is replaced by empty text, so the column never receives null from this method.
        cv.put(
                "custom_path",
                note.getCustomPath() == null ? "" : note.getCustomPath());
        cv.put("repeat_type", note.getRepeatType());
        cv.put("custom_sort", note.getCustomSort());
        // Stored as 1 or 0; readNote maps only 1 back to true.
        cv.put("favorite_note", note.isFavorite() ? 1 : 0);
        // A null font name is stored as "system", so a note written with no font reads back as
        // "system"; any non-null name, empty text included, is stored unchanged.
        cv.put("font_name", note.getFontName() == null ? "system" : note.getFontName());
        cv.put("sync_id", note.getSyncId());
        cv.put("sync_state", note.getSyncState());
        return cv;
    }

    /**
     * Title, dates and sync fields only; the folder id is left to the caller.
     */
    public ContentValues folderToContentValues(NoteFolder noteFolder) {
        ContentValues values = new ContentValues();
        values.put("title", noteFolder.getTitle());
        values.put("created_date", noteFolder.getCreatedDate());
        values.put("modified_date", noteFolder.getModifiedDate());
        values.put("sync_id", noteFolder.getSyncId());
        values.put("sync_state", noteFolder.getSyncState());
        return values;
    }

    /**
     * Both ids and a per-link sync_state, so a link keeps its own sync status.
     */
    public ContentValues pairsToContentValues(NoteFolderPairs noteFolderPairs) {
        ContentValues values = new ContentValues();
        values.put("note_id", noteFolderPairs.getNoteId());
        values.put("folder_id", noteFolderPairs.getFolderId());
        values.put("sync_state", noteFolderPairs.getSyncState());
        return values;
    }

    /**
     * Maps the current row, which the caller must already have moved onto.
     */
    public NoteFolder readFolder(Cursor cursor) {
        NoteFolder noteFolder = new NoteFolder();

        noteFolder.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        noteFolder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        noteFolder.setCreatedDate(
                cursor.getLong(cursor.getColumnIndex("created_date")));
        noteFolder.setModifiedDate(
                cursor.getLong(cursor.getColumnIndex("modified_date")));
        noteFolder.setSyncId(cursor.getString(cursor.getColumnIndex("sync_id")));
        noteFolder.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));

        return noteFolder;
    }

    /**
     * Reads every column that toContentValues writes, plus _id, from the current row.
     */
    public Note readNote(Cursor cursor) {
        Note note = new Note();
        note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        note.setContent(cursor.getString(cursor.getColumnIndex("content")));
        note.setCreatedDate(
                cursor.getLong(cursor.getColumnIndex("created_date")));
        note.setModifiedDate(
                cursor.getLong(cursor.getColumnIndex("modified_date")));
        note.setAlertDate(
                cursor.getLong(cursor.getColumnIndex("alert_date")));
        note.setTrashDate(
                cursor.getLong(cursor.getColumnIndex("trash_date")));
        note.setArchiveDate(
                cursor.getLong(cursor.getColumnIndex("archive_date")));
        note.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
        note.setLockDate(
                cursor.getLong(cursor.getColumnIndex("locked_date")));
        note.setBgColorId(cursor.getInt(cursor.getColumnIndex("bg_color_id")));
        note.setCustomPath(cursor.getString(cursor.getColumnIndex("custom_path")));
        note.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeat_type")));
        note.setCustomSort(cursor.getInt(cursor.getColumnIndex("custom_sort")));
        note.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite_note")) == 1);
        // Read as stored with no default, since the "system" substitute is applied only when
        // writing.
        note.setFontName(cursor.getString(cursor.getColumnIndex("font_name")));
        note.setSyncId(cursor.getString(cursor.getColumnIndex("sync_id")));
        note.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        return note;
    }

    /**
     * Uses column names, so it works with the select * in queryPairs whatever the column order.
     */
    public NoteFolderPairs readPairs(Cursor cursor) {
        NoteFolderPairs noteFolderPairs = new NoteFolderPairs();

        noteFolderPairs.setFolderId(
                cursor.getLong(cursor.getColumnIndex("folder_id")));
        noteFolderPairs.setNoteId(cursor.getLong(cursor.getColumnIndex("note_id")));
        noteFolderPairs.setSyncState(
                cursor.getInt(cursor.getColumnIndex("sync_state")));
        return noteFolderPairs;
    }

    public List<NoteFolder> queryFolders(SQLiteDatabase db) {
        List<NoteFolder> noteFolders = new ArrayList<>();
        // Folders come back oldest first.
        String SQL = "select * from notes_folder order by created_date asc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL, null);
            // Empty or null results return the empty list; finally still runs and closes the
            // cursor.
            if (cursor == null || cursor.getCount() <= 0) {
                return noteFolders;
            }
            while (cursor.moveToNext()) {
                noteFolders.add(readFolder(cursor));
            }

        } finally {
            DbUtils.close(cursor);
        }
        return noteFolders;
    }

    public List<NoteFolderPairs> queryPairs(SQLiteDatabase db) {
        List<NoteFolderPairs> noteFolderPairs = new ArrayList<>();
        String SQL = "select * from notes_associate";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL, null);
            // An empty cursor makes moveToNext false at once, leaving the list empty without a
            // count check.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    noteFolderPairs.add(readPairs(cursor));
                }
            }

        } finally {
            DbUtils.close(cursor);
        }
        return noteFolderPairs;
    }

    public List<Note> queryNotes(SQLiteDatabase db) {
        List<Note> notes = new ArrayList<>();
        // Keeps notes never trashed (trash_date 0) and notes trashed after the cutoff; with cutoff
        // 2000, trash dates 0 and 2500 pass while 2000 does not. Newest modification first.
        String SQL =
                "select * from notes where trash_date == 0 or trash_date > ? order by modified_date desc";
        Cursor cursor = null;
        // No catch, so errors from the query or from readNote propagate after the cursor is
        // closed.
        try {

            // The cutoff is read from RetentionConfig on every call and bound as a string.
            cursor = db.rawQuery(SQL, new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())});
            if (cursor == null || cursor.getCount() <= 0) {
                return notes;
            }
            while (cursor.moveToNext()) {
                notes.add(readNote(cursor));
            }

        } finally {
            DbUtils.close(cursor);
        }
        return notes;
    }
}
