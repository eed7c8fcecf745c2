/*
 * Reads and writes note rows in the notes2 table and their label links in note_maps, plus a few
 * bulk operations that also touch the labels table. Each instance method opens the database
 * through getDatabase and releases it through closeDatabase in a finally block. Most batch setters
 * wrap their per-note updates in one transaction so a list is applied as a whole. The static
 * helpers take an already open SQLiteDatabase, so createNoteWithId can call them mid-operation.
 * Many states are stored as dates where 0 means off, and the label queries filter on these same
 * columns.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.DbUtils;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import app.cloudsync.SyncIds;

import app.database.upgrade.RetentionConfig;

public class NoteDao extends BaseDao {

    /**
     * Single shared instance, created on the first getInstance call; the private constructor keeps
     * other code from making more.
     */
    private static NoteDao instance;

    private NoteDao() {
    }

    /**
     * Creates the instance lazily: the outer null check skips locking once it exists, and the
     * inner check under the class lock stops two threads that both saw null from each building
     * one.
     */
    public static NoteDao getInstance() {
        if (instance == null) {
            synchronized (NoteDao.class) {
                if (instance == null) {
                    instance = new NoteDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the next sort value for notes in the given label (max sort + 1, or 0 if none).
     */
    public static int getMaxSortInLabel(SQLiteDatabase db, long folderId) {
        Cursor c = null;
        try {
            c = db.rawQuery("select max(sort) from note_maps where label_id = " + folderId, null);
            // A null cursor or one with no row yields 0; otherwise a highest sort of 7 in the
            // label yields 8, so createNoteWithId places a new mapping after every existing one.
            return c == null || !c.moveToFirst() ? 0 : c.getInt(0) + 1;
        } finally {
            DbUtils.closeCursor(c);
        }
    }

    /**
     * Returns the largest _id in notes2, or defId when the cursor is null or has no row to read.
     */
    public static long getMaxNoteId(SQLiteDatabase db, long defId) {
        Cursor c = null;
        try {
            c = db.rawQuery("select max(_id) from notes2", null);
            if (c == null || !c.moveToFirst()) {
                return defId;
            }
            return c.getLong(0);
        } finally {
            DbUtils.closeCursor(c);
        }

    }

    /**
     * Works like getMaxSortInLabel but over notes2 itself; createNoteWithId uses it so each new
     * note takes the next sort in the all-notes order.
     */
    public static int getMaxNoteSort(SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.rawQuery("select max(sort) from notes2", null);
            return c == null || !c.moveToFirst() ? 0 : c.getInt(0) + 1;
        } finally {
            DbUtils.closeCursor(c);
        }
    }

    /**
     * Writes every column that noteToValues produces for the note, keyed by its id; the boolean
     * result of updateById is dropped.
     */
    public void updateNote(Note note) {
        ContentValues values = noteToValues(note);
        updateById(note.getId(), values);
    }

    /**
     * Returns true only when at least one row matched the id; an exception is logged and gives
     * false, and the database is released either way.
     */
    public boolean updateById(long id, ContentValues values) {
        try {
            return getDatabase().update("notes2", values,
                    "_id = " + id, null) > 0;
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * Archives or restores the notes in one transaction. When archiving, date starts at the
     * current time and rises by one per note, so notes at time T get T, T+1 and T+2 in list order,
     * and sorting by archive_date keeps that order; restoring writes 0.
     */
    public void batchSetArchived(List<Note> notes, boolean enable) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            long date = System.currentTimeMillis();
            for (Note note : notes) {
                values.clear();
                values.put("archive_date", enable ? date++ : 0);
                db.update("notes2", values, "_id = " + note.getId(), null);
            }
            // Reached only when every update ran; an exception skips it, so under Android's
            // transaction rules none of the list's updates are kept.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Sets one cover on every note in the list, updating both the stored rows and the passed Note
     * objects so callers see the new cover without reloading. The in-memory fields are set before
     * each update, so they change even if the transaction later fails.
     */
    public void batchSetCover(List<Note> notes, int coverId, String coverPath) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("cover_id", coverId);
            values.put("cover_path", coverPath);
            for (Note note : notes) {
                note.setCoverId(coverId);
                note.setCoverPath(coverPath);
                db.update("notes2", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Unlike archiving and pinning, every note gets the same favorite_date, so notes favorited
     * together share one timestamp; 0 unfavorites.
     */
    public void batchSetFavorite(List<Note> notes, boolean isFavorite) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            long date = System.currentTimeMillis();
            values.put("favorite_date", isFavorite ? date : 0);
            for (Note note : notes) {
                db.update("notes2", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Locks or unlocks all given notes with one shared lock_date; 0 means unlocked, which the
     * locked-notes queries test with lock_date > 0.
     */
    public void batchSetLock(List<Note> notes, boolean lock) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("lock_date", lock ? System.currentTimeMillis() : 0);
            for (Note note : notes) {
                db.update("notes2", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Writes an arbitrary lock_date for one note through updateById, outside any transaction.
     */
    public void setLockDate(Note note, long date) {
        ContentValues values = new ContentValues();
        values.put("lock_date", date);
        updateById(note.getId(), values);
    }

    /**
     * Uses the same stepped timestamps as batchSetArchived: each note's pin_date is one
     * millisecond above the previous note's, which preserves list order; unpinning writes 0.
     */
    public void batchSetPinned(List<Note> notes, boolean isPined) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            long date = System.currentTimeMillis();
            for (Note note : notes) {
                values.clear();
                values.put("pin_date", isPined ? date++ : 0);
                db.update("notes2", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Gives every note the same alert time and repeat type in one transaction; the reminder
     * queries include a note only while its alert_date is later than the current time.
     */
    public void batchSetAlert(List<Note> notes, long alertDate, int repeatType) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (Note note : notes) {
                values.put("alert_date", alertDate);
                values.put("repeat_type", repeatType);
                db.update("notes2", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Stores each note's current getSort value, so callers set the sorts on the Note objects
     * first. A note with no note_maps row for a user label is left unchanged, since its update
     * matches no row.
     */
    public void batchUpdateSort(List<Note> notes, Label label) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (Note note : notes) {
                values.clear();
                values.put("sort", note.getSort());

                // type 2 (all notes) keeps its order in the notes table, other labels in the note map
                if (label.getType() == Label.TYPE_ALL) {
                    db.update("notes2", values, "_id = " + note.getId(), null);
                } else {
                    db.update("note_maps", values,
                            "label_id = " + label.getId() + " and note_id = " + note.getId(), null);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Trashes or restores the notes with one shared trash_date; restored notes get 0, which every
     * non-trash query requires.
     */
    public void batchSetTrashed(List<Note> notes, boolean trash) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("trash_date", trash
                    ? System.currentTimeMillis() : 0);
            for (Note note : notes) {
                db.update("notes2", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Has no where clause, so every note and every label row loses its lock. The two updates are
     * not in a transaction, so a failure on the second leaves the notes already unlocked.
     */
    public void clearAllLocks() {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("lock_date", 0);
            db.update("notes2", values, null, null);
            db.update("labels", values, null, null);
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Permanently removes every trashed note and label regardless of age, unlike
     * deleteExpiredTrash, which keeps recent ones.
     */
    public void deleteTrashed() {
        try {
            SQLiteDatabase db = getDatabase();
            db.execSQL("delete from notes2 where trash_date > 0");
            db.execSQL("delete from labels where trash_date > 0");
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes each note row together with all its label mappings in one transaction, so a failure
     * leaves both tables as they were.
     */
    public void batchDelete(List<Note> notes) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (Note note : notes) {
                db.delete("notes2", "_id = " + note.getId(), null);
                db.delete("note_maps", "note_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Deletes a single note through the batch path, so it gets the same mapping cleanup and
     * transaction.
     */
    public void deleteNote(Note note) {
        batchDelete(Arrays.asList(note));
    }

    /**
     * Removes trashed notes and labels whose trash_date is at or before the retention cutoff;
     * trash_date > 0 excludes live rows stored with 0. The trash queries below use trash_date >
     * cutoff, so they show exactly what this method would keep.
     */
    public void deleteExpiredTrash() {
        try {
            SQLiteDatabase db = getDatabase();
            String[] params = {String.valueOf(RetentionConfig.getCutoffTimeMillis())};
            db.execSQL("delete from notes2 where trash_date > 0 and trash_date <= ?", params);
            db.execSQL("delete from labels where trash_date > 0 and trash_date <= ?", params);
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the first matching note, or null when none exists or the query fails.
     */
    public Note getNote(long noteId) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("select * from notes2 where _id = " + noteId, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToNote(cursor);
            }
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }
        return null;
    }

    /**
     * Creates the note with an id chosen by the insert, as createNoteWithId does for noteId 0.
     */
    public void createNote(Note note, List<Long> folders) {
        createNoteWithId(note, folders, 0);
    }

    /**
     * 使用指定的 ID 创建笔记
     *
     * @param note     笔记对象
     * @param folders  笔记夹 ID 列表
     * @param noteId   指定的笔记 ID，如果为 0 则自动生成
     */
    public void createNoteWithId(Note note, List<Long> folders, long noteId) {
        try {
            SQLiteDatabase db = getDatabase();
            // Creation stamps the created and modified time alike, a fresh sync id, and a sort one
            // above the highest in notes2, overwriting whatever the caller set.
            note.setCreatedDate(System.currentTimeMillis());
            note.setModifiedDate(note.getCreatedDate());
            note.setSyncId(SyncIds.generateSyncId());
            note.setSort(getMaxNoteSort(db));

            ContentValues values = noteToValues(note);

            // 如果指定了大于 0 的笔记 ID，且该 ID 未被占用，则使用指定 ID
            if (noteId > 0 && !exists(db, noteId)) {
                values.put("_id", noteId);
            }

            // insertOrThrow throws on failure, so control jumps to the catch and the label
            // mappings are skipped rather than linked to a missing note.
            long rowId = db.insertOrThrow("notes2", null, values);
            // A note arriving with id 0 takes the row id of the insert. A nonzero id is kept as it
            // is.
            if (note.getId() == 0) {
                note.setId(rowId);
            }

            // Each label gets the note at its own next sort, read per label through
            // getMaxSortInLabel; values is cleared and reused for the mapping rows.
            if (rowId != -1 && !folders.isEmpty()) {
                for (Long folder : folders) {
                    int sort = getMaxSortInLabel(db, folder);
                    values.clear();
                    values.put("label_id", folder);
                    values.put("note_id", note.getId());
                    values.put("sort", sort);
                    db.insert("note_maps", null, values);
                }
            }
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * 检查指定 ID 的笔记是否存在
     */
    public static boolean exists(SQLiteDatabase db, long noteId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from notes2 where _id = " + noteId, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            DbUtils.closeCursor(cursor);
        }
    }

    /**
     * Counts the notes a label shows, using the same filters as queryNotesByLabel. A label type
     * that matches no branch leaves sql null and yields 0, and a query error is logged and also
     * yields 0.
     */
    public int getNoteCount(Label label) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = null;
            String[] args = null;

            // type 1: notes mapped to a user label
            if (label.getType() == Label.TYPE_LABELS) {
                // Joins the label's mappings with live notes, so trashed or archived notes drop
                // out of the count even though their mappings remain.
                sql = "select count(notes._id) from "
                        + "(select note_id from note_maps where label_id = ?) as noteIds"
                        + " inner join "
                        + "(select * from notes2 where trash_date = 0 and archive_date = 0) as notes"
                        + " on notes._id = noteIds.note_id";
                args = new String[]{String.valueOf(label.getId())};
            } else {
                switch (label.getType()) {
                    case Label.TYPE_ALL: // all
                        sql = "select count(_id) from notes2 where trash_date = 0 and archive_date = 0";
                        break;
                    case Label.TYPE_REMINDER: // reminders
                        // Only reminders still in the future count; the threshold is the current
                        // time at the moment of the query.
                        sql = "select count(_id) from notes2 where trash_date = 0 and alert_date > ?";
                        args = new String[]{String.valueOf(System.currentTimeMillis())};
                        break;
                    case Label.TYPE_TRASH: // trash
                        sql = "select count(_id) from notes2 where trash_date > ?";
                        // Only trash newer than the retention cutoff counts, matching what
                        // deleteExpiredTrash leaves behind.
                        args = new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())};
                        break;
                    case Label.TYPE_PRIVACY: // locked
                        sql = "select count(_id) from notes2 where trash_date = 0 and lock_date > 0";
                        break;
                    case Label.TYPE_ARCHIVE: // archived
                        sql = "select count(_id) from notes2 where trash_date = 0 and archive_date > 0";
                        break;
                    case Label.TYPE_FAVORITE: // favorites
                        sql = "select count(_id) from notes2 where trash_date = 0 and archive_date = 0 and favorite_date > 0";
                        break;
                    case Label.TYPE_SEARCH: // everything not in trash
                        sql = "select count(_id) from notes2 where trash_date = 0";
                        break;
                }
            }

            if (sql == null) {
                return 0;
            }

            cursor = db.rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger2.logMessage("BaseDao", "queryNoteCount:" + e.getMessage());
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }
        return 0;
    }

    /**
     * Loads the notes a label shows, newest modification first, or newest trashing first for the
     * trash. Returns an empty list, never null, for an unmatched label type or a failed query.
     */
    public List<Note> queryNotesByLabel(Label label) {
        List<Note> list = new ArrayList<Note>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();

            String sql = null;
            String[] args = null;

            // type 1: notes mapped to a user label
            if (label.getType() == Label.TYPE_LABELS) {
                // Also selects the mapping's sort as note_sort, while the ordering still follows
                // modified_date.
                sql = "select notes.*, noteIds.sort note_sort from "
                        + "(select note_id, sort from note_maps where label_id = ?) as noteIds"
                        + " inner join "
                        + "(select * from notes2 where trash_date = 0 and archive_date = 0) as notes"
                        + " on notes._id = noteIds.note_id";

                sql += " order by notes.modified_date desc";

                args = new String[]{String.valueOf(label.getId())};
            } else {
                switch (label.getType()) {
                    case Label.TYPE_ALL: // all
                        sql = "select * from notes2 where trash_date = 0 and archive_date = 0";
                        break;
                    case Label.TYPE_REMINDER: // reminders
                        sql = "select * from notes2 where trash_date = 0 and alert_date > ?";
                        args = new String[]{String.valueOf(System.currentTimeMillis())};
                        break;
                    case Label.TYPE_TRASH: // trash
                        sql = "select * from notes2 where trash_date > ?";
                        args = new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())};
                        break;
                    case Label.TYPE_PRIVACY: // locked
                        sql = "select * from notes2 where trash_date = 0 and lock_date > 0";
                        break;
                    case Label.TYPE_ARCHIVE: // archived
                        sql = "select * from notes2 where trash_date = 0 and archive_date > 0";
                        break;
                    case Label.TYPE_FAVORITE: // favorites
                        sql = "select * from notes2 where trash_date = 0 and archive_date = 0 and favorite_date > 0";
                        break;
                    case Label.TYPE_SEARCH: // everything not in trash
                        sql = "select * from notes2 where trash_date = 0";
                        break;
                }

                // The order clause is appended only when a case matched, so for an unknown type
                // sql stays null and no query runs.
                if (sql != null) {
                    if (label.getType() == Label.TYPE_TRASH) {
                        sql += " order by trash_date desc";
                    } else {
                        sql += " order by modified_date desc";
                    }
                }
            }

            if (sql != null) {
                cursor = db.rawQuery(sql, args);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        list.add(cursorToNote(cursor));
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logMessage("BaseDao", "queryNotesByFolderId:" + e.getMessage());
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }
}
