/*
 * Builds legacy Note, NoteFolder and WidgetEntity objects from the current row of a database
 * Cursor, reading each column by name, and computes a time cutoff from a fixed day count. Each
 * mapper reads only the row the cursor is on, so callers move the cursor before each call.
 */
package notes.mapping;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;
import net.calrorex.notes.entity.WidgetEntity;

/**
 * Silences the lint warning that getColumnIndex may return -1, since the mappers pass its result
 * straight to the getters.
 */
@SuppressLint("Range")
public class CursorMapper {

    /**
     * Number of days back to the cutoff. The field is static and mutable, so a change affects
     * every later call of retentionCutoffMillis.
     */
    private static int retentionDays = 7;

    public static long retentionCutoffMillis() {
        // The 24L makes the product a long, so it cannot overflow int. With 7 days it is 7 ×
        // 86,400,000 = 604,800,000 ms, and the result lies that far before now.
        return System.currentTimeMillis() - retentionDays * 24L * 3600L * 1000L;
    }

    public static NoteFolder toFolder(Cursor cursor) {
        NoteFolder folder = new NoteFolder();
        folder.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        folder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        folder.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
        folder.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
        folder.setSyncId(cursor.getString(cursor.getColumnIndex("sync_id")));
        folder.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        // The count column may be absent from the query; getColumnIndex then returns -1 and the
        // folder's count is left unset.
        int countIndex = cursor.getColumnIndex("count");
        if (countIndex != -1) {
            folder.setCount(cursor.getInt(countIndex));
        }
        return folder;
    }

    public static Note toNote(Cursor cursor) {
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
        note.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeat_type")));
        note.setCustomSort(cursor.getInt(cursor.getColumnIndex("custom_sort")));
        // Only a stored value of exactly 1 marks a favorite; 0 or any other number gives false.
        note.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite_note")) == 1);
        note.setFontName(cursor.getString(cursor.getColumnIndex("font_name")));
        note.setSyncId(cursor.getString(cursor.getColumnIndex("sync_id")));
        note.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        return note;
    }

    public static WidgetEntity toWidget(Cursor cursor) {
        WidgetEntity widget = new WidgetEntity();
        widget.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        widget.setNoteId(cursor.getLong(cursor.getColumnIndex("note_id")));
        widget.setWidgetId(cursor.getInt(cursor.getColumnIndex("widget_id")));
        widget.setWidgetType(cursor.getInt(cursor.getColumnIndex("widget_type")));
        return widget;
    }
}
