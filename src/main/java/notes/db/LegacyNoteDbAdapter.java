/*
 * Reads folders, note-folder links and notes from an older notes schema into entity objects; it
 * has no write methods. Each query runs one raw select, walks the cursor row by row through
 * readFolder, readNote or a positional read, and closes the cursor in finally. Note rows here
 * carry list-mode, widget, picture and type columns and no sync columns. The folder and link
 * queries log errors and return what they read, while queryNotes lets errors reach the caller.
 */
package notes.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;

import app.util.DbUtils;
import app.util.Logger2;
import app.database.upgrade.RetentionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning that getColumnIndex can return -1; every read assumes the named column
 * is in the row.
 */
@SuppressLint("Range")
public class LegacyNoteDbAdapter extends DbAdapterBase {

    /**
     * Copies only id, title and the two dates from the row the cursor is on; the caller positions
     * the cursor.
     */
    public NoteFolder readFolder(Cursor cursor) {
        NoteFolder noteFolder = new NoteFolder();

        noteFolder.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        noteFolder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        noteFolder.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
        noteFolder.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
        return noteFolder;
    }

    /**
     * Maps the current row into a Note; every column named below must be present in the result.
     */
    public Note readNote(Cursor cursor) {
        Note note = new Note();
        note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        note.setContent(cursor.getString(cursor.getColumnIndex("content")));
        note.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
        note.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
        note.setAlertDate(cursor.getLong(cursor.getColumnIndex("alert_date")));
        note.setTrashDate(cursor.getLong(cursor.getColumnIndex("trash_date")));
        note.setArchiveDate(cursor.getLong(cursor.getColumnIndex("archive_date")));
        note.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
        note.setLockDate(cursor.getLong(cursor.getColumnIndex("locked_date")));
        note.setBgColorId(cursor.getInt(cursor.getColumnIndex("bg_color_id")));
        note.setCustomPath(cursor.getString(cursor.getColumnIndex("custom_path")));
        // Only a stored 1 gives true; 0 or any other number gives false.
        note.setListMode(cursor.getInt(cursor.getColumnIndex("list_mode")) == 1);
        note.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeat_type")));
        note.setCustomSort(cursor.getInt(cursor.getColumnIndex("custom_sort")));
        // Same rule as list mode: only 1 marks a favourite.
        note.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite_note")) == 1);
        note.setWidgetId(cursor.getInt(cursor.getColumnIndex("widget_id")));
        note.setWidgetType(cursor.getInt(cursor.getColumnIndex("widget_type")));
        note.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
        note.setType(cursor.getInt(cursor.getColumnIndex("type")));
        return note;
    }

    public List<NoteFolder> queryFolders(SQLiteDatabase db) {
        List<NoteFolder> noteFolders = new ArrayList<>();
        // Oldest folders first.
        String SQL = "select * from notes_folder order by created_date asc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL, null);
            // The early return still passes through finally, so the cursor is closed and an empty
            // list comes back.
            if (cursor == null || cursor.getCount() <= 0) {
                return noteFolders;
            }
            while (cursor.moveToNext()) {
                noteFolders.add(readFolder(cursor));
            }
        } catch (Exception e) {
            // The error is only logged; the list keeps the folders read before it failed.
            Logger2.logError("BBaseVersion", e);
        } finally {
            DbUtils.close(cursor);
        }
        return noteFolders;
    }

    public List<NoteFolderPairs> queryPairs(SQLiteDatabase db) {
        List<NoteFolderPairs> noteFolderPairs = new ArrayList<>();
        // Selects just the two link columns, in a fixed order that the positional reads below
        // depend on.
        String SQL = "select note_id, folder_id from notes_associate";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Position 0 is note_id and position 1 is folder_id, passed to the constructor
                    // in that order.
                    noteFolderPairs.add(new NoteFolderPairs(cursor.getLong(0), cursor.getLong(1)));
                }
            }

        } catch (Exception e) {
            // As with folders, a failure is logged and the links read so far are returned.
            Logger2.logError("BBaseVersion", e);
        } finally {
            DbUtils.close(cursor);
        }
        return noteFolderPairs;
    }

    public List<Note> queryNotes(SQLiteDatabase db) {
        List<Note> notes = new ArrayList<>();
        // Keeps notes never trashed (trash_date 0) and notes trashed strictly after the cutoff;
        // with a cutoff of 1000, trash dates 0 and 1500 pass while 1000 and 800 are dropped. The
        // most recently modified come first.
        String SQL = "select * from notes where trash_date == 0 or trash_date > ? order by modified_date desc";
        Cursor cursor = null;
        // There is no catch here, so a query or read error reaches the caller after finally closes
        // the cursor.
        try {

            // The cutoff is fetched from RetentionConfig on each call and bound as a string
            // argument.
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
