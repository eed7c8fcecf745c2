/*
 * Brings a notes database to schema step 10, or builds it fresh. createTables issues CREATE TABLE
 * IF NOT EXISTS for the notes, folder and note-folder link tables, and seedData inserts one
 * default note and two folders into them, so those tables must exist first. On upgrade, older
 * databases first pass through NotesDatabaseUpgrade. Then every note flagged as a list has its
 * plain-text content rewritten by toNoteListMarkup into one list-item tag per line, with image
 * tags carried over unchanged.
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

import app.database.upgrade.SchemaStep;

import app.notes.json.BaseEntityJson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseUpgrade10 extends SchemaStep {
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
    }

    /**
     * Steps run oldest first: for oldVersion below 10 the earlier chain finishes before the list
     * conversion, which itself runs on every call whatever oldVersion is. DatabaseUpgrade11
     * reaches this method through its own upgrade with the same arguments.
     */
    @Override
    public void upgrade(Context context, SQLiteDatabase oldDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 10) {
            new NotesDatabaseUpgrade().upgrade(context, oldDatabase, oldVersion, newVersion);
        }

        convertListNotes(oldDatabase);
    }

    /**
     * Stores the localized default text as a one-element JSON list in content, with bg_color_id 2
     * and both dates set to the same millisecond.
     */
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
     * Dated one second earlier than the work folder so the two seeded rows differ in the
     * (created_date, modified_date) pair that notes_folder declares unique. Inserted in the same
     * millisecond, the second insert would be rejected and db.insert would return -1.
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
        // Defaults are epoch milliseconds, but strftime('%s') has only second resolution, so a
        // defaulted row always gets a value ending in 000.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),unique(created_date, modified_date))");
    }

    private void createNotesTable(SQLiteDatabase db) {
        // Rows inserted without either date take the same now-based default, so two such inserts
        // within one second break unique(created_date, modified_date).
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,title TEXT NOT NULL DEFAULT '',content TEXT NOT NULL DEFAULT '',created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),alert_date INTEGER NOT NULL DEFAULT 0,bg_color_id INTEGER NOT NULL DEFAULT 0,has_attachment INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,list_mode INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL DEFAULT 0,pictures TEXT,locked_date INTEGER NOT NULL DEFAULT 0,custom_sort INTEGER NOT NULL DEFAULT 0,widget_type INTEGER NOT NULL DEFAULT -1,old_id INTEGER NOT NULL DEFAULT -1,unique(created_date, modified_date))");
    }

    // Turns each non-empty text line into a note-list item, keeping image tags as they are.
    public static String toNoteListMarkup(String richText) {
        StringBuilder result = new StringBuilder();

        // Only tags ending exactly in a quote followed by /> match. The dot does not cross
        // newlines, so an image tag split over lines is treated as text.
        Pattern p = Pattern.compile("<img.*?src=\"(.*?)\"/>");
        Matcher m = p.matcher(richText);
        // last marks the end of the text already emitted, so each stretch between images is
        // converted exactly once.
        int last = 0;
        while (m.find()) {
            // Text before an image at offset 0, or between two adjacent images, is empty and
            // skipped. Example: for a, newline, b, an image tag, then c, this yields items a and
            // b, then the image tag, then item c from the tail loop below.
            if (m.start() != 0 && m.start() > last) {
                for (String item : richText.substring(last, m.start()).split("\n")) {
                    // Blank lines, including those from consecutive newlines, produce no item.
                    if (!item.equals("")) {
                        appendNoteListItem(result, item);
                    }
                }
            }
            result.append(richText.substring(m.start(), m.end()));
            last = m.end();
        }

        // Handles the text after the last image. When no image matches, last stays 0 and every
        // non-empty line of the whole input becomes an item.
        if (last != richText.length()) {
            for (String content : richText.substring(last, richText.length()).split("\n")) {
                if (!content.equals("")) {
                    appendNoteListItem(result, content);
                }
            }
        }
        return result.toString();
    }

    /**
     * Each item becomes one self-closing tag with a checkBox attribute and a quoted content
     * attribute. A leading check mark plus space gives checkBox=true; a leading box plus space
     * gives false. Both markers are cut off, while any other line gets false and is kept whole.
     * Example: a check mark, a space and milk gives checkBox=true with content milk.
     */
    public static void appendNoteListItem(StringBuilder result, String item) {
        result.append("<prisario-note-list ");
        if (item.startsWith("√ ")) {
            result.append("checkBox=true ");
            item = item.substring(2, item.length());
        } else if (item.startsWith("□ ")) {
            result.append("checkBox=false ");
            item = item.substring(2, item.length());
        } else {
            result.append("checkBox=false ");
        }
        result.append("content=\"");
        result.append(item);
        result.append("\"/>");
    }

    /**
     * Collects every list-mode note before writing any update, then rewrites only the content
     * column of those rows.
     */
    private void convertListNotes(SQLiteDatabase oldDatabase) {
        List<Note> listNotes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = oldDatabase.rawQuery("select _id, content, list_mode from notes", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only list_mode exactly 1 is converted; rows with any other value keep their
                    // content.
                    if (cursor.getInt(cursor.getColumnIndex("list_mode")) == 1) {
                        Note note = new Note();
                        note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        note.setContent(toNoteListMarkup(cursor.getString(cursor
                                .getColumnIndex("content"))));
                        listNotes.add(note);
                    }
                }
            }
            // All updates share one transaction. If any update throws, setTransactionSuccessful is
            // skipped and endTransaction in finally rolls every one back.
            try {
                oldDatabase.beginTransaction();
                for (Note note : listNotes) {
                    ContentValues values = new ContentValues();
                    values.put("content", note.getContent());
                    oldDatabase.update("notes", values, "_id = ?",
                            new String[]{String.valueOf(note.getId())});
                }
                oldDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The inTransaction check avoids calling endTransaction when beginTransaction
                // itself failed.
                if (oldDatabase.inTransaction()) {
                    oldDatabase.endTransaction();
                }
            }
        } catch (Exception e) {
            // A failure while reading, such as a null content reaching the matcher, lands here
            // before the update block, so no row is converted.
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including after a read failure.
            DbUtils.close(cursor);
        }
    }
}
