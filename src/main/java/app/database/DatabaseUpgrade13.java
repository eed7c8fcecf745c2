/*
 * Brings the notes database to schema step 13, adding a favorite_note column and moving stored
 * note bodies to rich text. Fresh installs get the four tables, with favorite_note already in the
 * notes schema, and the same seed rows as earlier steps. On upgrade, DatabaseUpgrade11 runs first
 * for older databases and then the column is added. convertNoteContents loads every note through
 * readNote, filterAndDecodeNotes drops notes whose content is already a JSON array and converts
 * the rest with NoteHtmlConverter, and updateNoteContents writes the results back.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.Note;
import com.task.notes.R;

import app.util.DbUtils;
import app.util.Logger2;

import app.common.NoteHtmlConverter;

import app.database.upgrade.SchemaStep;

import app.notes.json.BaseEntityJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseUpgrade13 extends SchemaStep {
    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        insertDefaultNote(context, db);
        insertHomeFolder(context, db);
        insertWorkFolder(context, db);
    }

    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        createNotesTable(db);
        createFolderTable(db);
        createAssociateTable(db);
        createNotewidgetTable(db);
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase oldDatabase, int oldVersion, int newVersion) {
        // Below 13 the full chain through steps 11 and 10 runs first, so the table has its older
        // columns before the ALTER.
        if (oldVersion < 13) {
            new DatabaseUpgrade11().upgrade(context, oldDatabase, oldVersion, newVersion);
        }
        // SQLite's ADD COLUMN has no if-not-exists form, so this throws if favorite_note is
        // already present. Existing rows get 0 from the default, and unlike createNotesTable the
        // column is not declared NOT NULL here.
        oldDatabase.execSQL("ALTER TABLE notes ADD favorite_note integer default 0");
        // The conversion reads every column through readNote but writes back only content, matched
        // by _id.
        convertNoteContents(context, oldDatabase);
    }

    private void insertDefaultNote(Context context, SQLiteDatabase db) {
        List<BaseEntity> list = new ArrayList<>();
        BaseEntity entity = new BaseEntity();
        entity.setContent(context.getString(R.string.default_note));
        list.add(entity);
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("content", BaseEntityJson.toJson(list));
        values.put("created_date", time);
        values.put("modified_date", time);
        values.put("bg_color_id", 2);
        db.insert("notes", null, values);
    }

    private void insertHomeFolder(Context context, SQLiteDatabase db) {
        // Dated one second before the work folder so the two seeds do not clash on the unique
        // (created_date, modified_date) pair.
        long time = System.currentTimeMillis() - 1000L;
        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_home));
        values.put("created_date", time);
        values.put("modified_date", time);
        db.insert("notes_folder", null, values);
    }

    private void insertWorkFolder(Context context, SQLiteDatabase db) {
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", time);
        values.put("modified_date", time);
        db.insert("notes_folder", null, values);
    }

    private void createAssociateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_associate (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0, note_id INTEGER NOT NULL DEFAULT 0, unique(folder_id, note_id))");
    }

    private void createFolderTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),unique(created_date, modified_date))");
    }

    private void createNotesTable(SQLiteDatabase db) {
        // Same layout as step 11 plus favorite_note, so fresh and upgraded databases share the
        // column, differing only in its NOT NULL constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,title TEXT NOT NULL DEFAULT '',content TEXT NOT NULL DEFAULT '',created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),alert_date INTEGER NOT NULL DEFAULT 0,bg_color_id INTEGER NOT NULL DEFAULT 0,has_attachment INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,list_mode INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL DEFAULT 0,pictures TEXT,locked_date INTEGER NOT NULL DEFAULT 0,custom_sort INTEGER NOT NULL DEFAULT 0,widget_type INTEGER NOT NULL DEFAULT -1,old_id INTEGER NOT NULL DEFAULT -1,favorite_note INTEGER NOT NULL DEFAULT 0,unique(created_date, modified_date))");
    }


    private void createNotewidgetTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notewidget (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER NOT NULL DEFAULT 0,widget_id INTEGER  UNIQUE NOT NULL,widget_type INTEGER NOT NULL DEFAULT -1)");
    }

    /**
     * Maps one row to a Note by column name, so the cursor must come from a select that includes
     * every column named here. favorite_note, folder_id, has_attachment and old_id are not read,
     * and list_mode becomes true only for the value 1.
     */
    private Note readNote(Cursor cursor) {
        Note note = new Note();
        note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        note.setContent(cursor.getString(cursor.getColumnIndex("content")));
        note.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
        note.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
        note.setAlertDate(cursor.getLong(cursor.getColumnIndex("alert_date")));
        note.setBgColorId(cursor.getInt(cursor.getColumnIndex("bg_color_id")));
        note.setType(cursor.getInt(cursor.getColumnIndex("type")));
        note.setListMode(cursor.getInt(cursor.getColumnIndex("list_mode")) == 1);
        note.setTrashDate(cursor.getLong(cursor.getColumnIndex("trash_date")));
        note.setArchiveDate(cursor.getLong(cursor.getColumnIndex("archive_date")));
        note.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
        note.setWidgetId(cursor.getInt(cursor.getColumnIndex("widget_id")));
        note.setWidgetType(cursor.getInt(cursor.getColumnIndex("widget_type")));
        note.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
        note.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeat_type")));
        note.setLockDate(cursor.getLong(cursor.getColumnIndex("locked_date")));
        note.setCustomSort(cursor.getInt(cursor.getColumnIndex("custom_sort")));
        return note;
    }

    // Drops notes already stored as JSON and converts the rest to rich text.
    public List<Note> filterAndDecodeNotes(Context context, List<Note> list) {
        // A null list gives a new empty list. Otherwise the argument itself is edited in place and
        // returned, so the caller's list loses the removed notes too.
        if (list == null) {
            return new ArrayList<>();
        }
        List<Note> result = list;
        Iterator<Note> iterator = result.iterator();
        while (iterator.hasNext()) {
            Note note = iterator.next();
            // Notes whose content is already a JSON array are left out of the update entirely, so
            // those rows are not written back.
            if (NoteHtmlConverter.isJsonArray(note.getContent())) {
                iterator.remove();
            } else {
                // Every remaining note is rewritten, including trashed and archived ones, since
                // the query that loads them has no filter.
                note.setContent(NoteHtmlConverter.convertToRichText(context, note.getContent()));
            }
        }
        return result;
    }

    /**
     * Reads the whole notes table into memory first, then converts all of it and writes the
     * results back in a single pass.
     */
    public void convertNoteContents(Context context, SQLiteDatabase db) {
        List<Note> notes = new ArrayList<>();
        Cursor cs = null;
        try {
            cs = db.rawQuery("select * from notes", null);
            if (cs != null) {
                while (cs.moveToNext()) {
                    notes.add(readNote(cs));
                }
            }
        } catch (Exception e) {
            // Read errors are not reported. Notes collected before the failure are still converted
            // and saved.
            if (Logger2.DEBUG) {
            }
        } finally {
            DbUtils.close(cs);
        }
        // Runs only after the cursor has been closed in finally.
        updateNoteContents(db, filterAndDecodeNotes(context, notes));
    }

    /**
     * Opens no transaction of its own. An exception stops the loop and is only logged, so rows
     * before it keep their new content unless an enclosing transaction is rolled back.
     */
    public void updateNoteContents(SQLiteDatabase db, List<Note> list) {
        try {
            // One ContentValues is reused and cleared on each pass, so content is the only column
            // ever set.
            ContentValues values = new ContentValues();
            for (Note entity : list) {
                values.clear();
                values.put("content", entity.getContent());
                // The numeric long id is appended straight into the where clause, so no selection
                // arguments are needed.
                db.update("notes", values, "_id = " + entity.getId(), null);
            }
        } catch (Exception e) {
            Logger2.error("updateNotes", e);
        }
    }
}
