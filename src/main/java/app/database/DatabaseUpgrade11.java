/*
 * Brings the notes database to schema step 11 by adding a table that links widgets to notes. Fresh
 * installs get the notes, folder, link and widget tables from createTables, plus the same seed
 * rows as step 10. On upgrade, DatabaseUpgrade10 runs first for older databases, then the widget
 * table is created. After that, migrateWidgets copies each live note's widget_id and widget_type
 * into the widget table and, once any row qualifies, records in AppSettings that widgets were
 * migrated.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.Note;
import net.calrorex.notes.entity.WidgetEntity;
import com.task.notes.R;

import app.util.DbUtils;
import app.util.Logger2;

import app.prefs.store.AppSettings;

import app.database.upgrade.SchemaStep;

import app.notes.json.BaseEntityJson;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUpgrade11 extends SchemaStep {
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

    /**
     * For oldVersion 10 the step-10 upgrade still runs, skipping its own chain but not the list
     * conversion, so both the list conversion and the widget migration happen. For oldVersion 9
     * the whole chain from NotesDatabaseUpgrade runs first.
     */
    @Override
    public void upgrade(Context context, SQLiteDatabase oldDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 11) {
            new DatabaseUpgrade10().upgrade(context, oldDatabase, oldVersion, newVersion);
        }
        // IF NOT EXISTS leaves an existing table unchanged, so this call only adds the table where
        // it is missing. migrateWidgets needs the table to exist before it inserts.
        createNotewidgetTable(oldDatabase);
        migrateWidgets(oldDatabase);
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

    /**
     * One second earlier than the work folder, keeping the unique notes_folder date pair distinct
     * between the two seeds.
     */
    private void insertHomeFolder(Context context, SQLiteDatabase db) {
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
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,title TEXT NOT NULL DEFAULT '',content TEXT NOT NULL DEFAULT '',created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),alert_date INTEGER NOT NULL DEFAULT 0,bg_color_id INTEGER NOT NULL DEFAULT 0,has_attachment INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,list_mode INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL DEFAULT 0,pictures TEXT,locked_date INTEGER NOT NULL DEFAULT 0,custom_sort INTEGER NOT NULL DEFAULT 0,widget_type INTEGER NOT NULL DEFAULT -1,old_id INTEGER NOT NULL DEFAULT -1,unique(created_date, modified_date))");
    }

    private void createNotewidgetTable(SQLiteDatabase db) {
        // widget_id is UNIQUE, so each widget maps to at most one note; insertWidgets depends on
        // this through CONFLICT_REPLACE.
        db.execSQL("CREATE TABLE IF NOT EXISTS notewidget (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER NOT NULL DEFAULT 0,widget_id INTEGER  UNIQUE NOT NULL,widget_type INTEGER NOT NULL DEFAULT -1)");
    }

    // Collects the notes bound to a widget of type 0 or 1 and stores them in the widget table.
    public void insertWidgetEntries(List<Note> noteList, SQLiteDatabase dbManager) {
        // Only widget types 0 and 1 are copied. A note with any other type, such as the column
        // default -1, is dropped even if its widget_id is positive.
        List<WidgetEntity> listWidget = new ArrayList<>();
        for (Note note: noteList) {
            Logger2.debug("myout", "wid = " + note.getWidgetId() + ", wtype = "+ note.getWidgetType() + ", nid = " + note.getId());
            if (note.getWidgetType() == 0) {
                listWidget.add(new WidgetEntity(note.getId(), note.getWidgetId(), note.getWidgetType()));
            } else if (note.getWidgetType() == 1) {
                listWidget.add(new WidgetEntity(note.getId(), note.getWidgetId(), note.getWidgetType()));
            }
        }
        Logger2.debug("myout", "insertData-list = " + listWidget.size());
        // The migrated flag is set only when at least one entry exists. It is also set when
        // insertWidgets rolled back, because that method catches its own exceptions and returns
        // normally.
        if (!listWidget.isEmpty()) {
            insertWidgets(dbManager, listWidget);
            AppSettings.getInstance().setWidgetsMigrated(true);
        }
    }

    /**
     * Inserts all entries in one transaction, reusing a single ContentValues that is cleared per
     * entry so no field carries over. With CONFLICT_REPLACE, a later entry for the same widget_id
     * deletes the earlier row, so the last one in the list wins. Example: entries (note 7, widget
     * 5) then (note 3, widget 5) leave one row holding note 3.
     */
    public void insertWidgets(SQLiteDatabase dbManager, List<WidgetEntity> listWidget) {
        try {
            dbManager.beginTransaction();
            ContentValues values = new ContentValues();
            for (WidgetEntity wid : listWidget) {
                values.clear();
                values.put("note_id", wid.getNoteId());
                values.put("widget_id", wid.getWidgetId());
                values.put("widget_type", wid.getWidgetType());
                dbManager.insertWithOnConflict("notewidget", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            dbManager.setTransactionSuccessful();
            Logger2.debug("myout", ".insertWidget-ok");
        } catch (Exception e) {
            Logger2.error("myout", e.getMessage() + "--");
            e.printStackTrace();
        } finally {
            // Ends the transaction on every path. Without setTransactionSuccessful, as after an
            // exception, all inserts are rolled back.
            if (dbManager.inTransaction()) {
                dbManager.endTransaction();
            }
        }
    }

    /**
     * Selects notes that are neither trashed nor archived and carry a positive widget_id, newest
     * modification first. Because insertWidgets keeps the last entry per widget_id, when two such
     * notes share a widget the less recently modified one ends up stored.
     */
    public void migrateWidgets(SQLiteDatabase oldDatabase) {
        List<Note> listNotes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = oldDatabase.rawQuery("select _id, widget_id, widget_type from notes where trash_date = 0 and archive_date = 0 and widget_id > 0 order by modified_date desc", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Note note = new Note();
                    // Columns are read by position, which must match the select list order: _id,
                    // widget_id, widget_type.
                    note.setId(cursor.getLong(0));
                    note.setWidgetId(cursor.getInt(1));
                    note.setWidgetType(cursor.getInt(2));
                    listNotes.add(note);
                }
            }
        } catch (Exception e) {
            // A query failure is logged only when Logger2.DEBUG is set. Notes read before the
            // failure stay in the list and are still migrated.
            boolean DEBUG = Logger2.DEBUG;
            if (DEBUG) {
                Log.e("DBManager", "queryNotesByFolderId:" + e.getMessage());
            }
        } finally {
            DbUtils.close(cursor);
        }
        // When no note qualifies, nothing is written and the migrated flag stays as it was.
        if (!listNotes.isEmpty()) {
            insertWidgetEntries(listNotes, oldDatabase);
        }
    }
}
