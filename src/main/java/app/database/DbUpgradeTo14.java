/*
 * Creates, seeds and upgrades the notes SQLite database through three SchemaStep overrides.
 * createTables runs CREATE TABLE IF NOT EXISTS for notes, notes_folder, notes_associate and
 * notewidget, so calling it on a database that already has them changes nothing. seedData inserts
 * one default note and two titled folders, so those tables must already exist when it runs.
 * upgrade first hands databases older than 14 to DatabaseUpgrade13, then adds the custom_path
 * column to notes.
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

public class DbUpgradeTo14 extends SchemaStep {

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
        // The chained call runs only when oldVersion is below 14, but the ALTER TABLE after it
        // runs on every call whatever oldVersion is. Existing rows get the column's default value.
        if (oldVersion < 14) {
            new DatabaseUpgrade13().upgrade(context, db, oldVersion, newVersion);
        }
        db.execSQL("ALTER TABLE notes ADD custom_path TEXT default ''");
    }

    private void createDefaultNote(Context context, SQLiteDatabase db) {
        // 创建默认笔记
        List<BaseEntity> list = new ArrayList<>();
        BaseEntity entity = new BaseEntity();
        entity.setContent(context.getString(R.string.default_note));
        list.add(entity);

        long timeStamp = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("content", BaseEntityJson.toJson(list));
        values.put("created_date", timeStamp);
        values.put("modified_date", timeStamp);
        // bg_color_id is set to 2 instead of the column default of 0. Both dates share one
        // millisecond timestamp.
        values.put("bg_color_id", 2);

        db.insert("notes", null, values);
    }

    private void createHomeFolder(Context context, SQLiteDatabase db) {
        // The one-second offset keeps this folder's (created_date, modified_date) pair apart from
        // the work folder's, which notes_folder declares unique. Example: if both were seeded in
        // the same millisecond t, the second insert would be rejected; with this offset home gets
        // t-1000 and work gets t, so both rows are stored.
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
        // unique(folder_id, note_id) lets a note link to many folders but to each folder only
        // once; a repeated pair is rejected.
        String sql = "CREATE TABLE IF NOT EXISTS notes_associate (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0, note_id INTEGER NOT NULL DEFAULT 0, unique(folder_id, note_id))";
        db.execSQL(sql);
    }

    private void createFoldersTable(SQLiteDatabase db) {
        // strftime('%s','now') * 1000 scales Unix seconds to milliseconds to match
        // System.currentTimeMillis. A row inserted at 1000 s gets 1000000, so the default has no
        // sub-second part.
        String sql = "CREATE TABLE IF NOT EXISTS notes_folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),unique(created_date, modified_date))";
        db.execSQL(sql);
    }

    private void createNotesTable(SQLiteDatabase db) {
        // Every column except pictures is NOT NULL with a default, so createDefaultNote only needs
        // to supply content, dates and bg_color_id. Two notes with the same (created_date,
        // modified_date) pair are rejected.
        String sql = "CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,title TEXT NOT NULL DEFAULT '',content TEXT NOT NULL DEFAULT '',created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),alert_date INTEGER NOT NULL DEFAULT 0,bg_color_id INTEGER NOT NULL DEFAULT 0,custom_path TEXT NOT NULL DEFAULT '',has_attachment INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,list_mode INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL DEFAULT 0,pictures TEXT,locked_date INTEGER NOT NULL DEFAULT 0,custom_sort INTEGER NOT NULL DEFAULT 0,widget_type INTEGER NOT NULL DEFAULT -1,old_id INTEGER NOT NULL DEFAULT -1,favorite_note INTEGER NOT NULL DEFAULT 0,unique(created_date, modified_date))";
        db.execSQL(sql);
    }

    private void createNoteWidgetTable(SQLiteDatabase db) {
        // widget_id is UNIQUE NOT NULL, so each widget id has at most one row, while one note_id
        // may appear on several rows.
        String sql = "CREATE TABLE IF NOT EXISTS notewidget (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER NOT NULL DEFAULT 0,widget_id INTEGER  UNIQUE NOT NULL,widget_type INTEGER NOT NULL DEFAULT -1)";
        db.execSQL(sql);
    }
}
