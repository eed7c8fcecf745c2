/*
 * Keeps app widget records in note_widgets, each keyed by its widget_id and pointing at a note_id,
 * with display settings for skin, alpha and text size. Rows are created with default settings,
 * restyled through updateWidget, and moved between notes by rebinding or clearing note_id rather
 * than being deleted. Every method opens the database through getDatabase and releases it through
 * closeDatabase in a finally block, logging exceptions instead of throwing them.
 */
package app.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.DbUtils;
import app.util.Logger2;

import app.prefs.store.WallpaperLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.calrorex.notes.entity.NoteWidget;

@SuppressLint("Range")
public class NoteWidgetDao extends BaseDao {

    private static NoteWidgetDao instance;

    private NoteWidgetDao() {
    }

    /**
     * Creates the shared instance on first call; the second null check under the class lock stops
     * two racing threads from each creating one.
     */
    public static NoteWidgetDao getInstance() {
        if (instance == null) {
            synchronized (NoteWidgetDao.class) {
                if (instance == null) {
                    instance = new NoteWidgetDao();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the widget's row entirely; the note it pointed at is untouched.
     */
    public void deleteWidget(int appWidgetId) {
        try {
            getDatabase().delete("note_widgets",
                    "widget_id = " + appWidgetId, null);
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Inserts a widget with defaults: the skin id comes from WallpaperLookup for the widget type,
     * alpha is 1 (fully opaque) and text size is 14. SQLiteDatabase.insert returns -1 rather than
     * throwing on a failed insert, and that result is discarded here.
     */
    public void createWidget(long noteId, int widgetId, int widgetType) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("note_id", noteId);
            values.put("widget_type", widgetType);
            values.put("widget_id", widgetId);
            values.put("widget_skin", WallpaperLookup.getByLegacyType(widgetType).getSkinId());
            values.put("widget_alpha", 1f);
            values.put("widget_text_size", 14);
            db.insert("note_widgets", null, values);
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the widget with this id, or null when none exists or the query fails.
     */
    public NoteWidget getWidget(int appWidgetId) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("select * from note_widgets where widget_id = " + appWidgetId, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToNoteWidget(cursor);
            }
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }
        return null;
    }

    public List<NoteWidget> getAllWidgets() {
        return getWidgetsByNote(-1);
    }

    /**
     * A noteId of -1 lists every widget; any other value lists only the widgets bound to that
     * note. Returns an empty list, never null.
     */
    public List<NoteWidget> getWidgetsByNote(long noteId) {
        List<NoteWidget> list = new ArrayList<NoteWidget>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();

            // -1 selects the widgets of all notes
            if (noteId == -1) {
                cursor = db.rawQuery("select * from note_widgets", null);
            } else {
                cursor = db.rawQuery("select * from note_widgets where note_id = " + noteId, null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursorToNoteWidget(cursor));
                }
            }
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    public List<NoteWidget> getWidgetsByType(int widgetType) {
        List<NoteWidget> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("select * from note_widgets where widget_type = " + widgetType, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursorToNoteWidget(cursor));
                }
            }
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Sets note_id to 0 on the note's widgets, detaching them while keeping their rows and display
     * settings.
     */
    public void clearWidgetsOfNote(long noteId) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("note_id", 0);
            db.update("note_widgets", values,
                    "note_id = " + noteId, null);
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Detaches the widgets of a whole set of notes in one transaction, so either all are detached
     * or, on an exception, none are.
     */
    public void clearWidgetsOfNotes(Set<Long> noteIds) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("note_id", 0);
            for (Long noteId : noteIds) {
                db.update("note_widgets", values,
                        "note_id = " + noteId, null);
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
     * Changes only the display settings; the bound note stays as it is.
     */
    public void updateWidget(int widgetId, int skin, float alpha, int textSize) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("widget_skin", skin);
            values.put("widget_alpha", alpha);
            values.put("widget_text_size", textSize);
            db.update("note_widgets", values,
                    "widget_id = " + widgetId, null);
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Points an existing widget at another note; returns false when no row has this widget id or
     * the update fails.
     */
    public boolean bindWidgetToNote(int widgetId, long noteId) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("note_id", noteId);
            return db.update("note_widgets", values,
                    "widget_id = " + widgetId, null) > 0;
        } catch (Exception e) {
            Logger2.logException("BaseDao", e);
        } finally {
            closeDatabase();
        }
        return false;
    }
}
