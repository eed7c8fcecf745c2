/*
 * Defines the schema that adds show_date and calendar columns to notes2; every other table and the
 * seed data match InitialSchema. A fresh database gets createTables and then seedData. upgrade
 * first runs InitialSchema.upgrade for databases older than version 22. It then adds the two
 * columns and copies each note's modified date into show_date. Upgrades chain this way: each step
 * delegates to the previous one for older versions before applying its own change.
 */
package app.database.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dao.BaseDao;
import app.theme2.MaterialCatalog;
import app.util.DbUtils;

import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Note;

public class ShowDateSchema extends SchemaStep {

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
        // For new rows, show_date defaults to the current time in milliseconds and calendar
        // defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT NOT NULL DEFAULT '',data TEXT NOT NULL DEFAULT '',data_version INTEGER NOT NULL,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),show_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),calendar INTEGER NOT NULL DEFAULT 0,lock_date INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,favorite_date INTEGER NOT NULL DEFAULT 0,alert_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,font_name TEXT,cover_id INTEGER NOT NULL DEFAULT 0,cover_path TEXT,sort INTEGER NOT NULL DEFAULT 0,sync_id TEXT NOT NULL UNIQUE)");
    }


    private void createNoteWidgetsTable(SQLiteDatabase db) {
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
        // show_date is not set, so the seeded note takes the column default, which is the insert
        // time in whole seconds times 1000 rather than t.
        values.put("created_date", t);
        values.put("modified_date", t);
        values.put("font_name", "system");
        values.put("cover_id", MaterialCatalog.defaultMaterial.getId());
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
        // Older databases are first brought up to the InitialSchema layout, so the ALTER
        // statements below find notes2 in place.
        if (oldVersion < 22) {
            InitialSchema schema = new InitialSchema();
            schema.upgrade(context, db, oldVersion, newVersion);
        }
        // ALTER TABLE cannot use the parenthesised strftime default that createNotesTable uses, so
        // existing rows start at 0 here and are filled in afterwards by updateShowDates.
        db.execSQL("ALTER TABLE notes2 ADD show_date INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE notes2 ADD calendar INTEGER NOT NULL DEFAULT 0");
        List<Note> notes = queryNotes(db);
        // With no notes there is nothing to backfill, so no transaction is opened.
        if (!notes.isEmpty()) {
            updateShowDates(db, notes);
        }
    }


    /**
     * Reads every notes2 row into a Note via BaseDao.cursorToNote. If an exception occurs it is
     * printed and the notes read so far are returned, and the cursor is closed in every case.
     */
    private List<Note> queryNotes(SQLiteDatabase db) {
        List<Note> notes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from notes2", null);
            // A null cursor or one with no rows leaves the returned list empty.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    notes.add(BaseDao.cursorToNote(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return notes;
    }

    // Existing notes take their modified date as show date
    private void updateShowDates(SQLiteDatabase db, List<Note> notes) {
        // All updates share one transaction. If any update throws, setTransactionSuccessful is
        // skipped, so the transaction ends without being marked successful.
        try {
            db.beginTransaction();
            // One ContentValues is reused across notes, and both keys are overwritten on every
            // pass, so no value leaks from the previous note.
            ContentValues values = new ContentValues();
            for (Note note : notes) {
                // For example, a note with modified_date 5000 gets show_date 5000 and calendar 0.
                values.put("show_date", note.getModifiedDate());
                values.put("calendar", 0);
                // The where clause is built from the note's _id, so each update touches only that
                // note's row.
                db.update("notes2", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }
}
