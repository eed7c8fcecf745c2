/*
 * Adds cloud-sync bookkeeping columns to an existing database and fills them in. For databases
 * below version 17, upgrade first runs DbUpgradeTo16. It then adds sync_id and sync_state to notes
 * and notes_folder, and sync_state to notes_associate. It reads folder ids and titles, plus the
 * ids of notes not expired from the trash, and assignSyncInfo gives each object a sync id and
 * state in memory. The results are then written back in one transaction per table. Fresh installs
 * go through createTables and seedData instead; the notes table there has no font_name column.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;
import com.task.notes.R;

import app.cloudsync.SyncIds;
import app.database.upgrade.RetentionConfig;
import app.database.upgrade.SchemaStep;
import app.notes.json.BaseEntityJson;
import app.sync.ChangeType;
import app.common.CollectionUtils;
import app.util.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 给数据表添加云同步字段
 */
@SuppressLint("Range")
public class SyncFieldsMigration extends SchemaStep {

    /**
     * The seeded note's sync_id is the same fixed value that assignSyncInfo gives the note with
     * row id 1 during an upgrade.
     */
    private void insertDefaultNote(Context context, SQLiteDatabase db) {
        List<BaseEntity> entities = new ArrayList<>();
        BaseEntity entity = new BaseEntity();
        entity.setContent(context.getString(R.string.default_note));
        entities.add(entity);

        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("content", BaseEntityJson.toJson(entities));
        values.put("created_date", time);
        values.put("modified_date", time);
        values.put("bg_color_id", 2);
        values.put("sync_id", "preset-sync-id-note-default");
        values.put("sync_state", ChangeType.ADDED.getCode());

        db.insert("notes", null, values);
    }

    private void insertHomeLabel(Context context, SQLiteDatabase db) {
        // Subtracted so the two labels never share the (created_date, modified_date) pair that
        // notes_folder requires to be unique.
        long time = System.currentTimeMillis() - 1000L;

        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_home));
        values.put("created_date", time);
        values.put("modified_date", time);
        values.put("sync_id", "preset-sync-id-label-home");
        values.put("sync_state", ChangeType.ADDED.getCode());
        db.insert("notes_folder", null, values);
    }

    private void insertWorkLabel(Context context, SQLiteDatabase db) {
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", time);
        values.put("modified_date", time);
        values.put("sync_id", "preset-sync-id-label-work");
        values.put("sync_state", ChangeType.ADDED.getCode());
        db.insert("notes_folder", null, values);
    }

    private void createAssociateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_associate ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "folder_id INTEGER NOT NULL DEFAULT 0, "
                + "note_id INTEGER NOT NULL DEFAULT 0, "
                + "sync_state INTEGER NOT NULL DEFAULT 2,"
                + "unique(folder_id, note_id))");
    }

    private void createFolderTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_folder ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT,"
                + "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "sync_id TEXT NOT NULL UNIQUE,"
                + "sync_state INTEGER NOT NULL DEFAULT 2,"
                + "unique(created_date, modified_date))");
    }

    /**
     * Unlike the font migration's schema, this one has no font_name column, and custom_path is NOT
     * NULL with an empty-string default.
     */
    private void createNoteTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "folder_id INTEGER NOT NULL DEFAULT 0,"
                + "title TEXT NOT NULL DEFAULT '',"
                + "content TEXT NOT NULL DEFAULT '',"
                + "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "alert_date INTEGER NOT NULL DEFAULT 0,"
                + "trash_date INTEGER NOT NULL DEFAULT 0,"
                + "archive_date INTEGER NOT NULL DEFAULT 0,"
                + "pin_date INTEGER NOT NULL DEFAULT 0,"
                + "locked_date INTEGER NOT NULL DEFAULT 0,"
                + "bg_color_id INTEGER NOT NULL DEFAULT 0,"
                + "custom_path TEXT NOT NULL DEFAULT '',"
                + "repeat_type INTEGER NOT NULL DEFAULT 0,"
                + "custom_sort INTEGER NOT NULL DEFAULT 0,"
                + "favorite_note INTEGER NOT NULL DEFAULT 0,"
                + "sync_id TEXT NOT NULL UNIQUE,"
                + "sync_state INTEGER NOT NULL DEFAULT 2,"
                + "list_mode INTEGER NOT NULL DEFAULT 0,"
                + "widget_id INTEGER NOT NULL DEFAULT 0,"
                + "widget_type INTEGER NOT NULL DEFAULT -1,"
                + "pictures TEXT,"
                + "old_id INTEGER NOT NULL DEFAULT -1,"
                + "has_attachment INTEGER NOT NULL DEFAULT 0,"
                + "type INTEGER NOT NULL DEFAULT 0,"
                + "unique(created_date, modified_date))");
    }

    private void createWidgetTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notewidget ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "note_id INTEGER NOT NULL DEFAULT 0,"
                + "widget_id INTEGER  UNIQUE NOT NULL,"
                + "widget_type INTEGER NOT NULL DEFAULT -1)");
    }

    /**
     * Only mutates the objects passed in and never touches the database. Folders whose title is a
     * key in the preset map take that map's id. Every other folder, and every note except row id
     * 1, gets a freshly generated id. Every folder, note and pair gets the ADDED state code.
     */
    public static void assignSyncInfo(Context context, List<NoteFolder> noteFolders, List<Note> notes, List<NoteFolderPairs> pairs) {
        if (CollectionUtils.size(noteFolders) > 0) {
            // define default folders sync id
            Map<String, String> presetFolderIdMap = SyncIds.presetSyncIds(context);
            for (NoteFolder folder : noteFolders) {
                // Uses remove rather than get, so each preset id is handed out at most once. A
                // second folder with the same title receives a generated id instead of a
                // duplicate.
                String presetSyncId = presetFolderIdMap.remove(folder.getTitle());
                if (presetSyncId != null) {
                    // 这些预设的label用固定的sync_id
                    folder.setSyncId(presetSyncId);
                } else {
                    // 除这几个固定的标签外,其他的都生成新的sync_id
                    folder.setSyncId(SyncIds.generateSyncId());
                }
                folder.setSyncState(ChangeType.ADDED.getCode());
            }
        }

        if (CollectionUtils.size(notes) > 0) {
            for (Note note : notes) {
                // Row id 1 is treated as the seeded default note and receives the fixed id that
                // insertDefaultNote writes on fresh installs.
                if (note.getId() == 1) {
                    // 第一个默认笔记用固定的sync_id
                    note.setSyncId("preset-sync-id-note-default");
                } else {
                    // 除这篇固定笔记外,其他的都生成新的sync_id
                    note.setSyncId(SyncIds.generateSyncId());
                }
                note.setSyncState(ChangeType.ADDED.getCode());
            }
        }

        // Pairs only receive a state, because notes_associate has no sync_id column.
        if (CollectionUtils.size(pairs) > 0) {
            for (NoteFolderPairs pair : pairs) {
                pair.setSyncState(ChangeType.ADDED.getCode());
            }
        }
    }

    /**
     * 得到要迁移的文件夹信息   只需用到id,title
     */
    private List<NoteFolder> queryFolders(SQLiteDatabase db) {
        List<NoteFolder> folderList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // 查询所有文件夹
            cursor = db.rawQuery("select _id, title from notes_folder", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NoteFolder folder = new NoteFolder();
                    folder.setId(cursor.getLong(0));
                    folder.setTitle(cursor.getString(1));
                    folderList.add(folder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return folderList;
    }

    /**
     * 得到要迁移的笔记信息   只需用到id
     */
    private List<Note> queryNotes(SQLiteDatabase db) {
        List<Note> noteList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Notes trashed before the retention cutoff are not loaded, so their sync_id stays
            // NULL and their sync_state keeps the column default after the upgrade.
            cursor = db.rawQuery("select _id from notes where trash_date == 0 or trash_date > ?", new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Note note = new Note();
                    note.setId(cursor.getLong(0));
                    noteList.add(note);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return noteList;
    }

    /**
     * Writes sync_id and sync_state per folder id in one transaction. If any update throws, the
     * transaction is never marked successful and none of the folder updates are committed.
     */
    private void updateFolders(SQLiteDatabase db, List<NoteFolder> folders) {
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (NoteFolder folder : folders) {
                values.clear();
                values.put("sync_id", folder.getSyncId());
                values.put("sync_state", folder.getSyncState());
                db.update("notes_folder", values, "_id = " + folder.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }

    /**
     * Follows the same pattern as updateFolders, for notes. A failure here does not undo the
     * folder updates, which were committed in their own transaction.
     */
    private void updateNotes(SQLiteDatabase db, List<Note> notes) {
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (Note note : notes) {
                values.clear();
                values.put("sync_id", note.getSyncId());
                values.put("sync_state", note.getSyncState());
                db.update("notes", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }

    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        insertDefaultNote(context, db);
        insertHomeLabel(context, db);
        insertWorkLabel(context, db);
    }

    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        createNoteTable(db);
        createFolderTable(db);
        createAssociateTable(db);
        createWidgetTable(db);
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 17) {
            new DbUpgradeTo16().upgrade(context, db, oldVersion, newVersion);
        }
        // SQLite's ADD COLUMN cannot add a UNIQUE column, so sync_id here is a plain nullable
        // TEXT, unlike in createNoteTable. Distinct values for upgraded rows come only from
        // assignSyncInfo.
        db.execSQL("ALTER TABLE notes ADD sync_id TEXT");
        db.execSQL("ALTER TABLE notes ADD sync_state INTEGER default 2");
        db.execSQL("ALTER TABLE notes_folder ADD sync_id TEXT");
        db.execSQL("ALTER TABLE notes_folder ADD sync_state INTEGER default 2");
        // notes_associate gets only sync_state, and the default fills every existing row.
        db.execSQL("ALTER TABLE notes_associate ADD sync_state INTEGER default 2");
        List<NoteFolder> folders = queryFolders(db);
        List<Note> notes = queryNotes(db);
        // The list passed in is empty, so association rows keep the ALTER default, and no update
        // is run for them.
        List<NoteFolderPairs> pairs = new ArrayList<>();
        assignSyncInfo(context, folders, notes, pairs);
        // Each table's transaction is skipped when there is nothing to write.
        if (!folders.isEmpty()) {
            updateFolders(db, folders);
        }
        if (!notes.isEmpty()) {
            updateNotes(db, notes);
        }
    }
}
