package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.task.notes.R;

import app.database.upgrade.SchemaStep;

/**
 * Schema of databases below version 8: the notes, notes_folder and notes_associate tables. The
 * steps after it read every notes column without adding one until favorite_note, so the tables
 * have the same columns as in NoteDatabaseUpgrade. No older step exists, so an upgrade only
 * creates the tables an older file lacks.
 */
public class NotesSchemaV7 extends SchemaStep {

    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,title TEXT NOT NULL DEFAULT '',content TEXT NOT NULL DEFAULT '',created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),alert_date INTEGER NOT NULL DEFAULT 0,bg_color_id INTEGER NOT NULL DEFAULT 0,has_attachment INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,list_mode INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL DEFAULT 0,pictures TEXT,locked_date INTEGER NOT NULL DEFAULT 0,custom_sort INTEGER NOT NULL DEFAULT 0,widget_type INTEGER NOT NULL DEFAULT -1,old_id INTEGER NOT NULL DEFAULT -1,unique(created_date, modified_date))");
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),unique(created_date, modified_date))");
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_associate (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0, note_id INTEGER NOT NULL DEFAULT 0, unique(folder_id, note_id))");
    }

    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("content", context.getString(R.string.default_note));
        values.put("created_date", now);
        values.put("modified_date", now);
        db.insert("notes", null, values);
        // Home is dated a second before Work: notes_folder is unique on the date pair.
        values.clear();
        values.put("title", context.getString(R.string.labels_home));
        values.put("created_date", now - 1000);
        values.put("modified_date", now - 1000);
        db.insert("notes_folder", null, values);
        values.clear();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", now);
        values.put("modified_date", now);
        db.insert("notes_folder", null, values);
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(context, db);
    }
}
