/*
 * Keeps one row per home-screen widget in label_widgets, recording which label the widget shows,
 * its skin and its alpha. Rows are keyed by widget_id. createWidget adds a row with default look
 * settings, getWidget reads it, updateWidget and updateWidgetLabel change it, and deleteWidget
 * removes it. Each method opens the database and closes it in finally, logging errors rather than
 * throwing them.
 */
package app.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.DbUtils;
import app.util.Logger2;

import skin.SkinCatalog;

import net.calrorex.notes.entity.LabelWidget;

/**
 * Single lazily created DAO over label_widgets; the Range lint check is suppressed for the whole
 * class.
 */
@SuppressLint("Range")
public class LabelWidgetDao extends BaseDao {
    private static LabelWidgetDao instance = null;

    private LabelWidgetDao() {
        super();
    }

    public static LabelWidgetDao getInstance() {
        if (instance == null) {
            synchronized (LabelWidgetDao.class) {
                if (instance == null) {
                    // Created only inside the lock after a second null check, so concurrent first
                    // callers share one instance.
                    instance = new LabelWidgetDao();
                }
            }
        }
        return instance;
    }

    /**
     * 删除 Widget
     *
     * @param widgetId widget 实例ID
     */
    public void deleteWidget(int widgetId) {
        try {
            SQLiteDatabase db = getDatabase();
            db.delete("label_widgets", "widget_id = " + widgetId, null);

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * 创建widget记录
     */
    public void createWidget(long labelId, int widgetId) {
        try {
            SQLiteDatabase db = getDatabase();

            ContentValues values = new ContentValues();
            values.put("label_id", labelId);
            values.put("widget_id", widgetId);
            // A new widget starts with the catalog's default skin and an alpha of 1.0, which is
            // fully opaque.
            values.put("widget_skin", SkinCatalog.INSTANCE.getDefaultSkin());
            values.put("widget_alpha", 1.0f);

            db.insert("label_widgets", null, values);

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * 根据 Widget 组件的 ID 查询信息
     */
    public LabelWidget getWidget(int widgetId) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from label_widgets where widget_id = " + widgetId, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is used; null means no row exists for this widget or
                // the query failed.
                return cursorToLabelWidget(cursor);
            }

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }

        return null;
    }

    /**
     * 更新 Widget 配置
     */
    public void updateWidget(int widgetId, int widgetSkin, float alpha) {
        try {
            SQLiteDatabase db = getDatabase();

            ContentValues values = new ContentValues();
            values.put("widget_skin", widgetSkin);
            values.put("widget_alpha", alpha);

            // Only skin and alpha are written; the label link is left unchanged, and nothing
            // happens if no row has this widget_id.
            db.update("label_widgets", values, "widget_id = " + widgetId, null);

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * 更新widget关联的标签
     *
     * @param widgetId widget id
     * @param labelId  标签id
     */
    public boolean updateWidgetLabel(int widgetId, long labelId) {
        boolean success = false;

        try {
            SQLiteDatabase db = getDatabase();

            ContentValues values = new ContentValues();
            values.put("label_id", labelId);
            int result = db.update("label_widgets", values, "widget_id = " + widgetId, null);
            // False when no row has this widget_id or when the update threw.
            success = result > 0;

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            closeDatabase();
        }

        return success;
    }
}
