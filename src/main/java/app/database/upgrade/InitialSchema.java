/*
 * Defines a schema with five tables: labels, notes2, note_maps, note_widgets and covers. A fresh
 * database gets createTables and then seedData, which adds two default labels and one default
 * note. upgrade runs a font-name migration for databases older than version 21, ensures every
 * table exists, and then hands the rows to NoteDataMigrator. Each table is created with IF NOT
 * EXISTS, so upgrade can call the same creators on a database that already holds some of the
 * tables.
 */
package app.database.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.FontNameMigration;
import app.database.NoteDataMigrator;
import app.theme2.MaterialCatalog;

import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

public class InitialSchema extends SchemaStep {

    private void createCoversTable(SQLiteDatabase db) {
        // covers keeps one row per (type, path) pair. created_date defaults to the current time in
        // milliseconds, because strftime('%s') gives seconds and the result is multiplied by 1000.
        db.execSQL("CREATE TABLE IF NOT EXISTS covers (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT NOT NULL,path TEXT NOT NULL,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),unique(type, path))");
    }

    private void createNoteMapsTable(SQLiteDatabase db) {
        // Join table between labels and notes2. The cascades remove mappings or change their ids
        // when a label or note is deleted or renumbered, and the unique pair stops a note being
        // linked to the same label twice.
        db.execSQL("CREATE TABLE IF NOT EXISTS note_maps (_id INTEGER PRIMARY KEY AUTOINCREMENT,label_id INTEGER NOT NULL,note_id INTEGER NOT NULL,sort INTEGER NOT NULL DEFAULT 0,foreign key(label_id) references labels(_id) on delete cascade on update cascade,foreign key(note_id) references notes2(_id) on delete cascade on update cascade,unique(label_id, note_id))");
    }

    private void createLabelsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS labels (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT NOT NULL,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),lock_date INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,widget_ids TEXT,cover_id INTEGER NOT NULL DEFAULT 0,cover_path TEXT,sort INTEGER NOT NULL DEFAULT 0)");
    }

    private void createNotesTable(SQLiteDatabase db) {
        // sync_id is NOT NULL and UNIQUE, so every insert must supply a distinct value.
        // data_version has no default and must also be given.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT NOT NULL DEFAULT '',data TEXT NOT NULL DEFAULT '',data_version INTEGER NOT NULL,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),lock_date INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,favorite_date INTEGER NOT NULL DEFAULT 0,alert_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,font_name TEXT,cover_id INTEGER NOT NULL DEFAULT 0,cover_path TEXT,sort INTEGER NOT NULL DEFAULT 0,sync_id TEXT NOT NULL UNIQUE)");
    }


    private void createNoteWidgetsTable(SQLiteDatabase db) {
        // Each widget_id may appear in only one row. note_id falls back to 0 and widget_type to -1
        // when they are not given.
        db.execSQL("CREATE TABLE IF NOT EXISTS note_widgets (_id INTEGER PRIMARY KEY AUTOINCREMENT,note_id INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL UNIQUE,widget_type INTEGER NOT NULL DEFAULT -1)");
    }

    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        // default labels
        long t = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", t);
        values.put("modified_date", t);
        values.put("sort", 0);
        db.insert("labels", null, values);
        // Cleared so that no field from the first label carries over into the second insert.
        values.clear();
        values.put("title", context.getString(R.string.labels_home));
        // The second label gets t + 1, so the two labels have distinct creation times in the same
        // order as their sort values 0 and 1.
        values.put("created_date", t + 1);
        values.put("modified_date", t + 1);
        values.put("sort", 1);
        db.insert("labels", null, values);

        List<DataEntity> dataEntities = new ArrayList<>(2);
        // The first entity is an empty title block, and the second holds the default note body
        // text.
        DataEntity dataEntity = new DataEntity(EntityType.TEXT_TITLE);
        dataEntities.add(dataEntity);
        dataEntity = new DataEntity();
        dataEntity.setText(context.getString(R.string.default_note));
        dataEntities.add(dataEntity);

        // default note
        values.clear();
        // The title is read back from the title entity, so the column matches whatever that entity
        // holds.
        values.put("title", dataEntities.get(0).getText());
        values.put("data", NoteRawJsonUtil.toJson(dataEntities));
        values.put("data_version", 1);
        values.put("created_date", t);
        values.put("modified_date", t);
        values.put("font_name", "system");
        values.put("cover_id", MaterialCatalog.defaultMaterial.getId());
        // Fixed sync_id for the seeded note, so a second insert carrying it would be rejected by
        // the unique constraint.
        values.put("sync_id", "preset-sync-id-note-default");
        db.insert("notes2", null, values);
    }

    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        createLabelsTable(db);
        createNotesTable(db);
        createNoteMapsTable(db);
        createNoteWidgetsTable(db);
        createCoversTable(db);
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 21 get the font-name migration first, before the tables are
        // ensured and the note data is migrated.
        if (oldVersion < 21) {
            FontNameMigration migration = new FontNameMigration();
            migration.upgrade(context, db, oldVersion, newVersion);
        }
        createLabelsTable(db);
        createNotesTable(db);
        createNoteMapsTable(db);
        createNoteWidgetsTable(db);
        createCoversTable(db);
        // Runs last, after every table has been ensured.
        NoteDataMigrator.migrate(context, db, oldVersion, newVersion);
    }
}
