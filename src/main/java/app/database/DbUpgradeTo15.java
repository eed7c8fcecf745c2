/*
 * Supplies the SchemaStep hooks for version 15 of the notes database. createTables declares the
 * notes, notes_folder, notes_associate and notewidget tables with IF NOT EXISTS. seedData adds a
 * default note and the home and work folders, and it expects those tables to be in place. upgrade
 * makes no schema change of its own; it only forwards databases older than 15 to DbUpgradeTo14.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.upgrade.SchemaStep;
import app.notes.json.BaseEntityJson;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

public class DbUpgradeTo15 extends SchemaStep {

    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        createDefaultNote(context, db);
        createHomeFolder(context, db);
        createWorkFolder(context, db);
    }

    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        createNotesTable(db);
        createFoldersTable(db);
        createAssociateTable(db);
        createNoteWidgetTable(db);
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // For oldVersion 15 or higher nothing happens. For oldVersion 12, the call goes to
        // DbUpgradeTo14, which runs DatabaseUpgrade13 because 12 is below 14, and then adds
        // custom_path to notes.
        if (oldVersion < 15) {
            new DbUpgradeTo14().upgrade(context, db, oldVersion, newVersion);
        }
    }

    private void createDefaultNote(Context context, SQLiteDatabase db) {
        // 创建默认笔记
        List<BaseEntity> list = new ArrayList<>();
        BaseEntity entity = new BaseEntity();
        entity.setContent(context.getString(R.string.default_note));
        list.add(entity);

        long timeStamp = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // The content column stores JSON built by BaseEntityJson from a one-entity list whose text
        // is the localized default_note string.
        values.put("content", BaseEntityJson.toJson(list));
        values.put("created_date", timeStamp);
        values.put("modified_date", timeStamp);
        // The value 2 replaces the bg_color_id column default of 0; created_date and modified_date
        // share one timestamp.
        values.put("bg_color_id", 2);

        db.insert("notes", null, values);
    }

    private void createHomeFolder(Context context, SQLiteDatabase db) {
        // Stamping the home folder one second early gives it a different (created_date,
        // modified_date) pair from the work folder. notes_folder requires that, so two inserts in
        // the same millisecond would otherwise leave only one folder.
        long timeStamp = System.currentTimeMillis() - 1000L;

        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_home));
        values.put("created_date", timeStamp);
        values.put("modified_date", timeStamp);

        db.insert("notes_folder", null, values);
    }

    private void createWorkFolder(Context context, SQLiteDatabase db) {
        long timeStamp = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", timeStamp);
        values.put("modified_date", timeStamp);

        db.insert("notes_folder", null, values);
    }

    private void createAssociateTable(SQLiteDatabase db) {
        // Each folder and note pair may be stored only once, while a note may belong to several
        // folders.
        String sql = "CREATE TABLE IF NOT EXISTS notes_associate (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0, note_id INTEGER NOT NULL DEFAULT 0, unique(folder_id, note_id))";
        db.execSQL(sql);
    }

    private void createFoldersTable(SQLiteDatabase db) {
        // title is the only nullable column. Both dates default to the current time in whole
        // seconds multiplied by 1000, which gives milliseconds.
        String sql = "CREATE TABLE IF NOT EXISTS notes_folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),unique(created_date, modified_date))";
        db.execSQL(sql);
    }

    private void createNotesTable(SQLiteDatabase db) {
        // pictures is the only nullable column. widget_type and old_id default to -1 and the other
        // integer columns default to 0. The unique date pair rejects two notes created and
        // modified at the same millisecond values.
        String sql = "CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,title TEXT NOT NULL DEFAULT '',content TEXT NOT NULL DEFAULT '',created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),alert_date INTEGER NOT NULL DEFAULT 0,bg_color_id INTEGER NOT NULL DEFAULT 0,custom_path TEXT NOT NULL DEFAULT '',has_attachment INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,list_mode INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL DEFAULT 0,pictures TEXT,locked_date INTEGER NOT NULL DEFAULT 0,custom_sort INTEGER NOT NULL DEFAULT 0,widget_type INTEGER NOT NULL DEFAULT -1,old_id INTEGER NOT NULL DEFAULT -1,favorite_note INTEGER NOT NULL DEFAULT 0,unique(created_date, modified_date))";
        db.execSQL(sql);
    }

    private void createNoteWidgetTable(SQLiteDatabase db) {
        // The UNIQUE constraint on widget_id allows only one row per widget id.
        String sql = "CREATE TABLE IF NOT EXISTS notewidget (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER NOT NULL DEFAULT 0,widget_id INTEGER  UNIQUE NOT NULL,widget_type INTEGER NOT NULL DEFAULT -1)";
        db.execSQL(sql);
    }

}
