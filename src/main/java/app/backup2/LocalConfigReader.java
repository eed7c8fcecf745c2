/*
 * Reads notes, labels, label bindings and covers from the app's SQLite database into a
 * LocalConfig. loadLocalConfig opens the database through DbManager, runs the query methods,
 * merges labels into the notes through BackupMerger, and closes the database in finally whatever
 * happens. Notes and labels are filtered by trash date against RetentionConfig's cutoff, while
 * covers and bindings are read whole. Each query closes its cursor in finally and returns an empty
 * list when there are no rows.
 */
package app.backup2;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteMap;
import net.calrorex.notes.model.backup.entity.LocalConfig;
import net.calrorex.notes.model.backup.entity.NoteBak;

import app.dao.BaseDao;
import app.database.upgrade.DbManager;
import app.database.upgrade.RetentionConfig;

@SuppressLint("Range")
public class LocalConfigReader {


    /**
     * Returns null on any exception instead of a partial config.
     */
    public LocalConfig loadLocalConfig() {
        try {
            DbManager dbManager = DbManager.getInstance();
            SQLiteDatabase db = dbManager.open();

            List<NoteBak> allNotes = queryNotes(db);
            List<Label> allLabels = queryLabels(db);
            List<NoteMap> allNoteMaps = queryNoteMaps(db);
            List<Cover> allCovers = queryCovers(db);
            // Fills each NoteBak's labels in place and removes matched rows from allNoteMaps,
            // which is why the bindings list is not passed into the config.
            BackupMerger.mergeLabels(allLabels, allNotes, allNoteMaps);
            return new LocalConfig(allNotes, allLabels, allCovers);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes through the same singleton that opened the database, even when a query
            // throws.
            DbManager.getInstance().close();
        }
    }

    public List<Cover> queryCovers(SQLiteDatabase db) {
        List<Cover> list = new ArrayList();
        Cursor cursor = null;
        String sql = "select * from covers";
        try {
            cursor = db.rawQuery(sql, null);
            // Exceptions from rawQuery or row conversion propagate to the caller after the cursor
            // is closed.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Cover cover = BaseDao.cursorToCover(cursor);
                    list.add(cover);
                }
            }
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return list;
    }

    public List<Label> queryLabels(SQLiteDatabase db) {
        List<Label> list = new ArrayList();
        Cursor cursor = null;
        // Keeps labels never trashed (trash_date 0) or trashed after the cutoff, e.g. with cutoff
        // 1000 a label trashed at 1500 is kept and one trashed at 900 is dropped.
        String sql = "select * from labels where trash_date == 0 or trash_date > ?";
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Label label = BaseDao.cursorToLabel(cursor);
                    list.add(label);
                }
            }
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return list;
    }


    public List<NoteBak> queryNotes(SQLiteDatabase db) {
        List<NoteBak> list = new ArrayList();
        Cursor cursor = null;
        String sql = "select * from notes2 where trash_date == 0 or trash_date > ?";
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Note note = BaseDao.cursorToNote(cursor);
                    // Each row is read as a Note and copied into a NoteBak, which can then carry
                    // bound labels.
                    NoteBak noteBak = new NoteBak();
                    noteBak.copy(note);
                    list.add(noteBak);
                }
            }
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Same filter as queryNotes but returns plain Note objects without the NoteBak copy.
     */
    public List<Note> queryAllNotes(SQLiteDatabase db) {
        List<Note> list = new ArrayList();
        Cursor cursor = null;
        String sql = "select * from notes2 where trash_date == 0 or trash_date > ?";
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Note note = BaseDao.cursorToNote(cursor);
                    list.add(note);
                }
            }
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return list;
    }

    public List<NoteMap> queryNoteMaps(SQLiteDatabase db) {
        List<NoteMap> list = new ArrayList();
        Cursor cursor = null;
        // Bindings are not filtered by trash date; those pointing to an excluded note are never
        // matched, and those pointing to an excluded label are skipped in mergeLabels.
        String sql = "select * from note_maps";
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NoteMap noteMap = BaseDao.cursorToNoteMap(cursor);
                    list.add(noteMap);
                }
            }
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return list;
    }
}
