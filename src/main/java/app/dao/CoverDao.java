/*
 * Stores, deletes and lists rows of the covers table through one shared instance. Each public
 * method opens the database, does its work, and closes it in a finally block. Exceptions are
 * logged under the tag BaseDao and never reach the caller, who sees false, an empty list or
 * nothing instead.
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

import net.calrorex.notes.entity.Cover;

public class CoverDao extends BaseDao {

    private static CoverDao instance;

    private CoverDao() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null. The second
     * check stops two threads that both saw null from each building an object.
     */
    public static CoverDao getInstance() {
        if (instance == null) {
            synchronized (CoverDao.class) {
                if (instance == null) {
                    instance = new CoverDao();
                }
            }
        }
        return instance;
    }

    /**
     * created_date is stamped here with the current time in milliseconds, and queryCoversByType
     * sorts on it. Returns true only when insert gives a row id, because insert reports failure as
     * -1.
     */
    public boolean insertCover(String type, String path) {
        boolean result = false;
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("path", path);
            values.put("created_date", System.currentTimeMillis());
            result = db.insert("covers", null, values) != -1;
        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            closeDatabase();
        }
        return result;
    }

    public void deleteCover(Cover cover) {
        deleteCovers(Arrays.asList(cover));
    }

    /**
     * All deletes run in one transaction, which is marked successful only after every id has been
     * deleted. An exception, for example from a null entry, skips that mark and is logged. An
     * empty list deletes nothing.
     */
    public void deleteCovers(List<Cover> covers) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (Cover cover : covers) {
                db.delete("covers", "_id = " + cover.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.closeQuietly(db);
            closeDatabase();
        }
    }

    /**
     * The type is bound as a query argument rather than pasted into the SQL. Returns covers oldest
     * first, or an empty list, never null, when nothing matches or the query fails.
     */
    public List<Cover> queryCoversByType(String type) {
        List<Cover> covers = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase()
                    .rawQuery("select * from covers where type = ? order by created_date asc",
                            new String[]{type});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    covers.add(cursorToCover(cursor));
                }
            }
        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.closeQuietly(cursor);
            closeDatabase();
        }
        return covers;
    }

}
