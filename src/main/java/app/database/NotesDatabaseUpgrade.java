/*
 * Sets up and upgrades the legacy notes schema: three tables for notes, folders and note-folder
 * links, seed rows for a first install, and an upgrade step. createTables has to run before
 * seedData, since the seed rows go into the tables it creates. upgrade hands databases below
 * version 9 to NoteDatabaseUpgrade and then rewrites stored note text from plain newlines to HTML
 * line breaks.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.notes.json.BaseEntityJson;
import app.database.upgrade.SchemaStep;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.Note;
import com.task.notes.R;

import app.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class NotesDatabaseUpgrade extends SchemaStep {
    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        createNotesTable(db);
        createFolderTable(db);
        createAssociateTable(db);
    }

    private void createNotesTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a database that already has the table. Date defaults use
        // strftime('%s','now') times 1000, which has only whole-second precision.
        // unique(created_date, modified_date) then rejects a second row made in the same second
        // without explicit dates.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,"
                + "title TEXT NOT NULL DEFAULT '',"
                + "content TEXT NOT NULL DEFAULT '',"
                + "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "alert_date INTEGER NOT NULL DEFAULT 0,"
                + "bg_color_id INTEGER NOT NULL DEFAULT 0,"
                + "has_attachment INTEGER NOT NULL DEFAULT 0,"
                + "type INTEGER NOT NULL DEFAULT 0,"
                + "list_mode INTEGER NOT NULL DEFAULT 0,"
                + "trash_date INTEGER NOT NULL DEFAULT 0,"
                + "archive_date INTEGER NOT NULL DEFAULT 0,"
                + "pin_date INTEGER NOT NULL DEFAULT 0," +
                "repeat_type INTEGER NOT NULL DEFAULT 0," +
                "widget_id INTEGER NOT NULL DEFAULT 0," +
                "pictures TEXT," +
                "locked_date INTEGER NOT NULL DEFAULT 0,"
                + "custom_sort INTEGER NOT NULL DEFAULT 0,"
                + "widget_type INTEGER NOT NULL DEFAULT -1,"
                + "old_id INTEGER NOT NULL DEFAULT -1,"
                + "unique(created_date, modified_date))");
    }

    private void createFolderTable(SQLiteDatabase db) {
        // Folders carry the same unique date pair, which is why the two seeded folders get
        // timestamps 1000 ms apart.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "unique(created_date, modified_date))");
    }

    private void createAssociateTable(SQLiteDatabase db) {
        // unique(folder_id, note_id) lets each note appear in a folder only once.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_associate (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,"
                + " note_id INTEGER NOT NULL DEFAULT 0, unique(folder_id, note_id))");
    }

    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        insertDefaultNote(context, db);
        insertHomeFolder(context, db);
        insertWorkFolder(context, db);
    }

    private void insertDefaultNote(Context context, SQLiteDatabase db) {
        // Content is stored as the JSON of a list of BaseEntity blocks; here that list is one
        // block holding the default note text.
        List<BaseEntity> baseEntities = new ArrayList<>();
        BaseEntity baseEntity = new BaseEntity();
        baseEntity.setContent(context.getString(R.string.default_note));
        baseEntities.add(baseEntity);

        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("content", BaseEntityJson.toJson(baseEntities));
        values.put("created_date", now);
        values.put("modified_date", now);
        values.put("bg_color_id", 2);

        db.insert("notes", null, values);
    }

    private void insertHomeFolder(Context context, SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_home));
        // Subtracting 1000 ms keeps the home folder's date pair different from the work folder's
        // even if both inserts happen in the same millisecond. It also makes home the older folder
        // in created_date order.
        values.put("created_date", now - 1000);
        values.put("modified_date", now - 1000);
        db.insert("notes_folder", null, values);
    }

    private void insertWorkFolder(Context context, SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", now);
        values.put("modified_date", now);
        db.insert("notes_folder", null, values);
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than version 9 get the NoteDatabaseUpgrade steps, while the HTML
        // conversion below runs on every call whatever oldVersion is.
        if (oldVersion < 9) {
            new NoteDatabaseUpgrade().upgrade(context, db, oldVersion, newVersion);
        }
        convertNoteContentToHtml(db);
    }

    private void convertNoteContentToHtml(SQLiteDatabase db) {
        List<Note> notes = new ArrayList<>();
        Cursor cursor = null;
        try {
            // All rows are read first and the updates applied afterwards, so no cursor is open
            // over notes while rows are rewritten.
            cursor = db.rawQuery("select _id, content, list_mode from notes", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int listMode = cursor.getInt(cursor.getColumnIndex("list_mode"));
                    // Notes in list mode 1 are left unchanged
                    if (listMode != 1) {
                        Note note = new Note();
                        note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        // Each newline becomes <br>; for example, "milk\neggs" becomes
                        // "milk<br>eggs".
                        note.setContent(cursor.getString(cursor.getColumnIndex("content")).replace("\n", "<br>"));

                        notes.add(note);
                    }
                }
            }
        } catch (Exception e) {
            // A read failure returns before the update phase, so no note is changed, and finally
            // still closes the cursor.
            e.printStackTrace();
            return;
        } finally {
            DbUtils.closeCursor(cursor);
        }

        try {
            // All updates share one transaction. An exception skips setTransactionSuccessful, and
            // endTransaction then rolls every update back.
            db.beginTransaction();
            for (Note note : notes) {
                ContentValues values = new ContentValues();
                values.put("content", note.getContent());
                db.update("notes", values, "_id = ?", new String[]{String.valueOf(note.getId())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // inTransaction covers the case where beginTransaction itself threw and there is no
            // transaction to end.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
