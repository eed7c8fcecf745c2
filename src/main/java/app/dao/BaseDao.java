/*
 * Converts between rows of the notes database and the entity classes, and gives subclasses access
 * to the shared DbManager. The *ToValues methods turn an entity into ContentValues keyed by column
 * name for writes. The cursorTo* methods build an entity from the cursor's current row for reads.
 * Subclasses open the database through getDatabase and close it in a finally block, as CoverDao
 * does. The column-name strings are the only link between the two directions, so renaming a column
 * means editing both the put and the matching read.
 */
package app.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.upgrade.DbManager;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.LabelWidget;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteMap;
import net.calrorex.notes.entity.NoteWidget;

/**
 * Lint warns that getColumnIndex can return -1 before that value reaches a getter. This one
 * suppression covers every reader below. So any column read here without a -1 check must be
 * present in the query's result set.
 */
@SuppressLint("Range")
public class BaseDao {

    /**
     * The single DbManager instance, reached by every DAO built on this class.
     */
    private final DbManager dbHelper;

    protected BaseDao() {
        this.dbHelper = DbManager.getInstance();
    }

    /**
     * Each call must be matched by one closeDatabase, placed in a finally block so that a failed
     * query still releases the database.
     */
    protected SQLiteDatabase getDatabase() {
        return dbHelper.open();
    }

    protected void closeDatabase() {
        dbHelper.close();
    }

    /**
     * None of the *ToValues methods puts _id, so writing their values never sets or changes a
     * row's key.
     */
    public static ContentValues coverToValues(Cover cover) {
        ContentValues values = new ContentValues();
        values.put("type", cover.getType());
        values.put("path", cover.getPath());
        values.put("created_date", cover.getCreatedDate());
        return values;
    }

    /**
     * widget_ids is stored as a single string column, and cursorToLabel reads it back as that same
     * string.
     */
    public static ContentValues labelToValues(Label label) {
        ContentValues values = new ContentValues();
        values.put("title", label.getTitle());
        values.put("created_date", label.getCreatedDate());
        values.put("modified_date", label.getModifiedDate());
        values.put("lock_date", label.getLockDate());
        values.put("trash_date", label.getTrashDate());
        values.put("widget_ids", label.getWidgetIds());
        values.put("cover_id", label.getCoverId());
        values.put("cover_path", label.getCoverPath());
        values.put("sort", label.getSort());
        return values;
    }

    public static ContentValues noteToValues(Note note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("data", note.getData());
        values.put("data_version", note.getDataVersion());
        values.put("created_date", note.getCreatedDate());
        values.put("modified_date", note.getModifiedDate());
        values.put("show_date", note.getShowDate());
        // Stored as 1 or 0. cursorToNote treats only 1 as true, so any other stored value reads
        // back as false.
        values.put("calendar", note.isCalendar() ? 1 : 0);
        values.put("lock_date", note.getLockDate());
        values.put("trash_date", note.getTrashDate());
        values.put("archive_date", note.getArchiveDate());
        values.put("pin_date", note.getPinDate());
        values.put("favorite_date", note.getFavoriteDate());
        values.put("alert_date", note.getAlertDate());
        values.put("repeat_type", note.getRepeatType());
        values.put("font_name", note.getFontName());
        values.put("cover_id", note.getCoverId());
        values.put("cover_path", note.getCoverPath());
        values.put("sort", note.getSort());
        values.put("sync_id", note.getSyncId());
        return values;
    }

    /**
     * Reads only the row the cursor currently points at. The caller moves the cursor and closes
     * it.
     */
    public static Cover cursorToCover(Cursor cursor) {
        Cover entity = new Cover();
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setType(cursor.getString(cursor.getColumnIndex("type")));
        entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
        entity.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
        return entity;
    }

    /**
     * Reads back the nine columns labelToValues writes, plus _id and an optional count.
     */
    public static Label cursorToLabel(Cursor cursor) {
        Label entity = new Label();
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        entity.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
        entity.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
        entity.setLockDate(cursor.getLong(cursor.getColumnIndex("lock_date")));
        entity.setTrashDate(cursor.getLong(cursor.getColumnIndex("trash_date")));
        entity.setWidgetIds(cursor.getString(cursor.getColumnIndex("widget_ids")));
        entity.setCoverId(cursor.getInt(cursor.getColumnIndex("cover_id")));
        entity.setCoverPath(cursor.getString(cursor.getColumnIndex("cover_path")));
        entity.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
        // count is optional. When the query has no such column, getColumnIndex gives -1 and the
        // Label keeps its default count.
        int columnIndex = cursor.getColumnIndex("count");
        if (columnIndex != -1) {
            entity.setCount(cursor.getInt(columnIndex));
        }
        return entity;
    }

    public static LabelWidget cursorToLabelWidget(Cursor cursor) {
        LabelWidget entity = new LabelWidget();
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setLabelId(cursor.getLong(cursor.getColumnIndex("label_id")));
        entity.setWidgetId(cursor.getInt(cursor.getColumnIndex("widget_id")));
        entity.setWidgetSkin(cursor.getInt(cursor.getColumnIndex("widget_skin")));
        entity.setWidgetAlpha(cursor.getFloat(cursor.getColumnIndex("widget_alpha")));
        return entity;
    }

    /**
     * Reads back every column noteToValues writes, plus _id.
     */
    public static Note cursorToNote(Cursor cursor) {
        Note entity = new Note();
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        entity.setData(cursor.getString(cursor.getColumnIndex("data")));
        entity.setDataVersion(cursor.getInt(cursor.getColumnIndex("data_version")));
        entity.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
        entity.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
        entity.setShowDate(cursor.getLong(cursor.getColumnIndex("show_date")));
        entity.setCalendar(cursor.getInt(cursor.getColumnIndex("calendar")) == 1);
        entity.setLockDate(cursor.getLong(cursor.getColumnIndex("lock_date")));
        entity.setTrashDate(cursor.getLong(cursor.getColumnIndex("trash_date")));
        entity.setArchiveDate(cursor.getLong(cursor.getColumnIndex("archive_date")));
        entity.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
        entity.setFavoriteDate(cursor.getLong(cursor.getColumnIndex("favorite_date")));
        entity.setAlertDate(cursor.getLong(cursor.getColumnIndex("alert_date")));
        entity.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeat_type")));
        entity.setFontName(cursor.getString(cursor.getColumnIndex("font_name")));
        entity.setCoverId(cursor.getInt(cursor.getColumnIndex("cover_id")));
        entity.setCoverPath(cursor.getString(cursor.getColumnIndex("cover_path")));
        entity.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
        entity.setSyncId(cursor.getString(cursor.getColumnIndex("sync_id")));
        // note_sort is optional. When present it replaces the sort value read just above, so this
        // read must stay after that one. For example, a row with sort 3 and note_sort 7 yields a
        // Note with sort 7.
        int columnIndex = cursor.getColumnIndex("note_sort");
        if (columnIndex != -1) {
            entity.setSort(cursor.getInt(columnIndex));
        }
        return entity;
    }

    public static NoteMap cursorToNoteMap(Cursor cursor) {
        NoteMap entity = new NoteMap();
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setLabelId(cursor.getLong(cursor.getColumnIndex("label_id")));
        entity.setNoteId(cursor.getLong(cursor.getColumnIndex("note_id")));
        entity.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
        return entity;
    }

    public static NoteWidget cursorToNoteWidget(Cursor cursor) {
        NoteWidget entity = new NoteWidget();
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setNoteId(cursor.getLong(cursor.getColumnIndex("note_id")));
        entity.setWidgetId(cursor.getInt(cursor.getColumnIndex("widget_id")));
        entity.setWidgetType(cursor.getInt(cursor.getColumnIndex("widget_type")));
        entity.setWidgetSkin(cursor.getInt(cursor.getColumnIndex("widget_skin")));
        entity.setWidgetAlpha(cursor.getFloat(cursor.getColumnIndex("widget_alpha")));
        entity.setWidgetTextSize(cursor.getInt(cursor.getColumnIndex("widget_text_size")));
        return entity;
    }

}
