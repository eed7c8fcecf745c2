/*
 * Creates, seeds and upgrades the notes database, which holds notes, folders and a folder-note
 * link table. createTables builds the three tables, and seedData inserts one default note and two
 * folders. upgrade first applies NotesSchemaV7 for versions below 8, then runs two data migrations
 * on every call regardless of version. Both migrations read rows through a cursor into a list
 * first, and then write all updates in a single transaction. Exceptions are printed and swallowed,
 * so a failed migration does not stop the upgrade.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.oldnotes.entity.Note;
import com.task.notes.R;

import app.util.DbUtils;
import app.util.Logger2;

import app.backup.BackupFiles;
import app.database.upgrade.SchemaStep;

import java.util.ArrayList;
import java.util.List;

public class NoteDatabaseUpgrade extends SchemaStep {

    /**
     * Only content and the two dates are set; title and every other notes column take their table
     * defaults.
     */
    private void insertDefaultNote(Context context, SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        ContentValues initialValues = new ContentValues();
        initialValues.put("content", context.getString(R.string.default_note));
        initialValues.put("created_date", now);
        initialValues.put("modified_date", now);
        db.insert("notes", null, initialValues);
    }

    private void insertHomeFolder(Context context, SQLiteDatabase db) {
        // The home folder is dated one second earlier than the work folder. This keeps the two
        // rows distinct under the unique (created_date, modified_date) constraint of notes_folder,
        // and it orders Home before Work when folders are sorted by created date.
        long now = System.currentTimeMillis() - 1000;
        ContentValues cv = new ContentValues();
        cv.put("title", context.getString(R.string.labels_home));
        cv.put("created_date", now);
        cv.put("modified_date", now);
        db.insert("notes_folder", null, cv);
    }

    private void insertWorkFolder(Context context, SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("title", context.getString(R.string.labels_work));
        cv.put("created_date", now);
        cv.put("modified_date", now);
        db.insert("notes_folder", null, cv);
    }

    /**
     * The unique (folder_id, note_id) constraint allows each note-folder link at most once.
     */
    private void createAssociateTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("notes_associate");
        builder.append(" (");
        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("folder_id").append(" INTEGER NOT NULL DEFAULT 0, ");
        builder.append("note_id").append(" INTEGER NOT NULL DEFAULT 0, ");
        builder.append("unique").append("(").append("folder_id").append(", ").append("note_id").append(")");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    private void createFolderTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append("notes_folder");
        builder.append(" (");
        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("title").append(" TEXT").append(",");
        // The defaults are in milliseconds but only at second precision, because strftime('%s')
        // yields whole seconds, which are then multiplied by 1000.
        builder.append("created_date").append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000)").append(",");
        builder.append("modified_date").append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000)").append(",");
        builder.append("unique").append("(").append("created_date").append(", ").append("modified_date").append(")");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    private void createNotesTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append("notes");
        builder.append(" (");
        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("folder_id").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("title").append(" TEXT NOT NULL DEFAULT ''").append(",");
        builder.append("content").append(" TEXT NOT NULL DEFAULT ''").append(",");
        builder.append("created_date").append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000)").append(",");
        builder.append("modified_date").append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000)").append(",");
        builder.append("alert_date").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("bg_color_id").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("has_attachment").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("type").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("list_mode").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("trash_date").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("archive_date").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("pin_date").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("repeat_type").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("widget_id").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("pictures").append(" TEXT").append(",");
        builder.append("locked_date").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("custom_sort").append(" INTEGER NOT NULL DEFAULT 0").append(",");
        builder.append("widget_type").append(" INTEGER NOT NULL DEFAULT -1").append(",");
        builder.append("old_id").append(" INTEGER NOT NULL DEFAULT -1").append(",");
        // As with folders, two notes with the same created and modified dates violate this unique
        // constraint.
        builder.append("unique").append("(").append("created_date").append(", ").append("modified_date").append(")");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    @Override
    public void seedData(Context context, SQLiteDatabase sqLiteDatabase) {
        // Seeding runs in this order: the default note, then Home, then Work, each timestamped
        // with the current time when it is inserted.
        insertDefaultNote(context, sqLiteDatabase);
        insertHomeFolder(context, sqLiteDatabase);
        insertWorkFolder(context, sqLiteDatabase);
    }

    @Override
    public void createTables(Context context, SQLiteDatabase sqLiteDatabase) {
        createNotesTable(sqLiteDatabase);
        createFolderTable(sqLiteDatabase);
        createAssociateTable(sqLiteDatabase);
    }

    private void migratePicturesToContent(SQLiteDatabase sqLiteDatabase) {
        // Only rows whose pictures column is not null are read, and rows with an empty string are
        // skipped in the loop below.
        String sql = "select _id, content, pictures from notes where notes.pictures is not null";
        List<Note> updateNotes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Note note = new Note();
                    note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    String pictures = cursor.getString(cursor.getColumnIndex("pictures"));
                    if (TextUtils.isEmpty(pictures)) {
                        continue;
                    }
                    StringBuilder builder = new StringBuilder();
                    // Pictures are stored joined by '&', and each becomes an img tag placed before
                    // the existing content. For example, "a&b" gives two img tags followed by the
                    // old content text.
                    String[] pictureArr = pictures.split("&");
                    for (String picture : pictureArr) {
                        builder.append("<img").append(" ").append("src=").append("\"");
                        builder.append(BackupFiles.getFilePath(picture));
                        builder.append("\"/>");
                    }
                    builder.append(cursor.getString(cursor.getColumnIndex("content")));
                    note.setContent(builder.toString());
                    Logger2.log("myout", "id = " + note.getId() + "; 数据升级为 : " + note.getContent());
                    updateNotes.add(note);
                }
            }
            // The cursor is fully read before any write, so the updates never change the rows
            // being iterated. If any update throws, setTransactionSuccessful is skipped and ending
            // the transaction rolls back all of them.
            try {
                sqLiteDatabase.beginTransaction();
                for (Note note : updateNotes) {
                    ContentValues values = new ContentValues();
                    values.put("content", note.getContent());
                    sqLiteDatabase.update("notes", values, "_id = ?", new String[]{String.valueOf(note.getId())});
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The inTransaction check keeps endTransaction from running when beginTransaction
                // itself failed.
                if (sqLiteDatabase.inTransaction()) {
                    sqLiteDatabase.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.close(cursor);
        }
    }

    private void migrateBgColorIds(SQLiteDatabase sqLiteDatabase) {
        String sql = "select _id, bg_color_id from notes";
        List<Note> updateNotes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Note note = new Note();
                    note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // Every note is collected and rewritten, not just those whose id changes. For
                    // example, a stored 1 becomes 4, and a stored 4 becomes 0.
                    int oldBgColorId = cursor.getInt(cursor.getColumnIndex("bg_color_id"));
                    // remap legacy background color ids; other ids keep the note's default
                    switch (oldBgColorId) {
                        case 0:
                            note.setBgColorId(2);
                            break;
                        case 1:
                            note.setBgColorId(4);
                            break;
                        case 2:
                            note.setBgColorId(8);
                            break;
                        case 3:
                            note.setBgColorId(3);
                            break;
                        case 4:
                            note.setBgColorId(0);
                            break;
                    }
                    updateNotes.add(note);
                }
            }
            try {
                sqLiteDatabase.beginTransaction();
                for (Note note : updateNotes) {
                    ContentValues values = new ContentValues();
                    values.put("bg_color_id", note.getBgColorId());
                    sqLiteDatabase.update("notes", values, "_id = ?", new String[]{String.valueOf(note.getId())});
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqLiteDatabase.inTransaction()) {
                    sqLiteDatabase.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.close(cursor);
        }
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Databases older than version 8 are first brought up through NotesSchemaV7, then both
        // migrations below run for every version.
        if (oldVersion < 8) {
            new NotesSchemaV7().upgrade(context, sqLiteDatabase, oldVersion, newVersion);
        }
        migratePicturesToContent(sqLiteDatabase);
        migrateBgColorIds(sqLiteDatabase);
    }
}
