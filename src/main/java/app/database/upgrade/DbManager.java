/*
 * Shares one SQLiteDatabase across the app through a lazily built singleton. It counts open()
 * calls so the connection is opened on the first open() and closed when the count falls back to
 * zero, so callers must pair each open() with exactly one close().
 */
package app.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

import app.util.AppHolder;
import app.util.Logger2;

import java.util.concurrent.atomic.AtomicInteger;

public class DbManager {
    /**
     * Holds the number of open() calls not yet matched by close(). For example, two opens and one
     * close leave 1, and the database stays open.
     */
    private final AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;
    private final NoteDbHelper helper;
    private static DbManager instance;

    private DbManager() {
        helper = new NoteDbHelper(AppHolder.getInstance().getContext());
    }

    public static DbManager getInstance() {
        if (instance == null)
            synchronized (DbManager.class) {
                // Checked again inside the lock so that two threads that both saw null still build
                // only one instance.
                if (instance == null)
                    instance = new DbManager();
            }
        return instance;
    }

    // The database is closed only when the last caller that opened it releases it
    public synchronized void close() {
        int count = openCount.decrementAndGet();
        if (count == 0)
            try {
                if (database != null)
                    database.close();
            } catch (Exception e) {
                Logger2.d("DBManager", e);
            }
    }

    public synchronized SQLiteDatabase open() {
        if (this.openCount.incrementAndGet() == 1)
            try {
                // If a writable handle cannot be obtained, the code falls back to a readable one,
                // so callers may get a database that rejects writes.
                database = helper.getWritableDatabase();
            } catch (Exception e) {
                database = helper.getReadableDatabase();
            }
        return database;
    }
}
