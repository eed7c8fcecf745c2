/*
 * Defines the schema that adds style columns to note_widgets: widget_skin, widget_alpha and
 * widget_text_size. The other tables and the seed data match ShowDateSchema. createTables and
 * seedData build a fresh database directly at this layout. upgrade first runs
 * ShowDateSchema.upgrade for databases older than version 23 and then adds the three columns with
 * ALTER TABLE. Because each step delegates to the previous one, a database below version 21 passes
 * in order through the font-name migration, the table creation and note data migration, the
 * show_date backfill, and finally these widget columns.
 */
package app.database.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.theme2.MaterialCatalog;

import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetStyleSchema extends SchemaStep {

    private void createCoversTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS covers (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT NOT NULL,path TEXT NOT NULL,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),unique(type, path))");
    }

    private void createNoteMapsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS note_maps (_id INTEGER PRIMARY KEY AUTOINCREMENT,label_id INTEGER NOT NULL,note_id INTEGER NOT NULL,sort INTEGER NOT NULL DEFAULT 0,foreign key(label_id) references labels(_id) on delete cascade on update cascade,foreign key(note_id) references notes2(_id) on delete cascade on update cascade,unique(label_id, note_id))");
    }

    private void createLabelsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS labels (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT NOT NULL,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),lock_date INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,widget_ids TEXT,cover_id INTEGER NOT NULL DEFAULT 0,cover_path TEXT,sort INTEGER NOT NULL DEFAULT 0)");
    }

    private void createNotesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT NOT NULL DEFAULT '',data TEXT NOT NULL DEFAULT '',data_version INTEGER NOT NULL,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),show_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),calendar INTEGER NOT NULL DEFAULT 0,lock_date INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,favorite_date INTEGER NOT NULL DEFAULT 0,alert_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,font_name TEXT,cover_id INTEGER NOT NULL DEFAULT 0,cover_path TEXT,sort INTEGER NOT NULL DEFAULT 0,sync_id TEXT NOT NULL UNIQUE)");
    }


    private void createNoteWidgetsTable(SQLiteDatabase db) {
        // In new rows widget_skin defaults to 0, widget_alpha (a real column) to 1 and
        // widget_text_size to 14. These match the defaults the ALTER statements in upgrade give
        // existing rows, so fresh and upgraded databases agree.
        db.execSQL("CREATE TABLE IF NOT EXISTS note_widgets (_id INTEGER PRIMARY KEY AUTOINCREMENT,note_id INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL UNIQUE,widget_type INTEGER NOT NULL DEFAULT -1,widget_skin INTEGER NOT NULL DEFAULT 0,widget_alpha real NOT NULL DEFAULT 1,widget_text_size INTEGER NOT NULL DEFAULT 14)");
    }

    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        // default labels
        long t = System.currentTimeMillis();
        // The seed rows match the earlier steps: two labels with sort 0 and 1, and one default
        // note.
        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", t);
        values.put("modified_date", t);
        values.put("sort", 0);
        db.insert("labels", null, values);
        // Cleared so that the first label's fields do not reach the second insert.
        values.clear();
        values.put("title", context.getString(R.string.labels_home));
        values.put("created_date", t + 1);
        values.put("modified_date", t + 1);
        values.put("sort", 1);
        db.insert("labels", null, values);

        List<DataEntity> dataEntities = new ArrayList<>(2);
        DataEntity dataEntity = new DataEntity(EntityType.TEXT_TITLE);
        dataEntities.add(dataEntity);
        dataEntity = new DataEntity();
        dataEntity.setText(context.getString(R.string.default_note));
        dataEntities.add(dataEntity);

        // default note
        values.clear();
        values.put("title", dataEntities.get(0).getText());
        values.put("data", NoteRawJsonUtil.toJson(dataEntities));
        values.put("data_version", 1);
        // show_date and calendar are not set here, so the default note takes the column defaults:
        // the insert time in whole seconds times 1000, and 0.
        values.put("created_date", t);
        values.put("modified_date", t);
        values.put("font_name", "system");
        values.put("cover_id", MaterialCatalog.defaultMaterial.getId());
        // Same fixed sync_id as the earlier steps. Because sync_id is unique, this seed can
        // succeed only once per database.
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
        // Databases at version 23 or later skip the chain and only get the widget columns. Older
        // ones are first brought up to the show_date layout.
        if (oldVersion < 23) {
            ShowDateSchema schema = new ShowDateSchema();
            schema.upgrade(context, db, oldVersion, newVersion);
        }
        // Each ALTER gives existing widget rows the stated default. For example, a widget saved
        // before this step reads skin 0, alpha 1 and text size 14 afterwards.
        db.execSQL("ALTER TABLE note_widgets ADD widget_skin INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE note_widgets ADD widget_alpha real NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE note_widgets ADD widget_text_size INTEGER NOT NULL DEFAULT 14");
    }
}
