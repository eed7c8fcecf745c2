/*
 * Null-tolerant cleanup for SQLite transactions and cursors, meant for finally blocks: any
 * exception is caught and printed, not thrown. closeDatabase and closeQuietly(SQLiteDatabase) only
 * end a transaction; they never close the database.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {

    /**
     * Ends an open transaction; it is committed only if setTransactionSuccessful was reached. A
     * null database or a failure while ending is ignored.
     */
    public static void endTransaction(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            // endTransaction is called only inside an open transaction, so calling this twice does
            // nothing the second time.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeDatabase(SQLiteDatabase db) {
        endTransaction(db);
    }

    public static void closeQuietly(SQLiteDatabase db) {
        endTransaction(db);
    }

    public static void close(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            // An already closed cursor is skipped, so repeated calls are harmless.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }

    public static void closeQuietly(Cursor cursor) {
        close(cursor);
    }
}
