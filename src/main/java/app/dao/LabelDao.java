/*
 * Stores and reads note labels and their links to notes in SQLite through the shared connection
 * that BaseDao provides. Each public instance method opens the database, does its work, and closes
 * the database in a finally block. Errors are logged rather than thrown, so callers see false,
 * null or an empty list instead. The static helpers take an already open database, so they can run
 * inside another method's connection or transaction. Label order lives in the labels.sort column,
 * and the order of notes within a label lives in note_maps.sort.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.CollectionUtils;
import app.util.DbUtils;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.NoteMap;

public class LabelDao extends BaseDao {
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static LabelDao instance = null;

    private LabelDao() {
        super();
    }

    public static LabelDao getInstance() {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (LabelDao.class) {
                if (instance == null) {
                    instance = new LabelDao();
                }
            }
        }
        return instance;
    }

    /**
     * Gives the sort value for a new label, one past the current highest, so new labels go to the
     * end; for example, a highest sort of 4 gives 5.
     */
    public static int getNextSort(SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select max(sort) from labels", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) + 1;
            } else {
                return 0;
            }

        } finally {
            DbUtils.closeCursor(cursor);
        }
    }

    /**
     * Reads the largest label _id; defaultValue is returned only when the query yields no row.
     */
    public static long getMaxLabelId(SQLiteDatabase db, long defaultValue) {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select max(_id) from labels", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return defaultValue;
            }

        } finally {
            DbUtils.closeCursor(cursor);
        }
    }

    /**
     * 删除标签
     */
    public void deleteLabel(Label label) {
        deleteLabels(Arrays.asList(label));
    }

    /**
     * 批量删除标签
     */
    public void deleteLabels(List<Label> labels) {
        SQLiteDatabase db = null;
        try {
            // Both deletes for every label run in one transaction, so a label and its note links
            // are removed together.
            db = getDatabase();
            db.beginTransaction();
            for (Label label : labels) {
                db.delete("labels", "_id = " + label.getId(), null);
                // Also drops the label's links to notes, so no note_maps row points at a removed
                // label.
                db.delete("note_maps", "label_id = " + label.getId(), null);
            }

            // Reached only if every delete ran without throwing; after an exception the
            // transaction is ended without being marked successful.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * 更新标签序号
     */
    public void updateLabelSorts(List<Label> labels) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            // One ContentValues is reused, and it is cleared on each pass so only that label's
            // sort is written.
            ContentValues values = new ContentValues();
            for (Label label : labels) {
                values.clear();
                values.put("sort", label.getSort());
                db.update("labels", values, "_id = " + label.getId(), null);
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * 判断标签标题是否存在
     */
    public boolean isTitleExists(String title) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            // Matches the title exactly, and any number of matching rows counts; false is also the
            // result on a query error.
            cursor = db.rawQuery("select * from labels where title =?", new String[]{title});
            if (cursor != null) {
                return cursor.getCount() > 0;
            }

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }
        return false;
    }

    /**
     * 根据标签 ID 查询标签信息
     */
    public Label getLabelById(long labelId) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from labels where _id = " + labelId, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToLabel(cursor);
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
     * 获取笔记关联的标签
     */
    public List<Label> getLabelsByNote(long noteId) {
        List<Label> labels = new ArrayList<Label>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getDatabase();
            // The left join keeps one row per link from note_maps, and the result is ordered by
            // label creation time, oldest first.
            String sql = "select labels.* from (select label_id from note_maps where note_id = ?) as labelIds"
                    + " left join labels on labels._id = labelIds.label_id order by labels.created_date asc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(noteId)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    labels.add(cursorToLabel(cursor));
                }
            }

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }

        return labels;
    }

    /**
     * 获取笔记和标签映射关系
     */
    public List<NoteMap> getAllNoteMaps() {
        List<NoteMap> noteMaps = new ArrayList<NoteMap>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from note_maps", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    noteMaps.add(cursorToNoteMap(cursor));
                }
            }
        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }

        return noteMaps;
    }

    /**
     * 保存笔记与标签的映射
     *
     * @param map Key: note ID, Value: label IDs
     */
    public void saveNoteLabels(Map<Long, Set<Long>> map) {
        SQLiteDatabase db = null;

        try {
            db = getDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();

            for (Long noteId : map.keySet()) {
                // The note's old links are removed first, so the set passed in replaces them
                // rather than adding to them; a note with an empty set ends up with no labels.
                db.delete("note_maps", "note_id = " + noteId, null);

                // 标签排序
                Map<Long, Integer> levelMap = new HashMap<Long, Integer>();

                Set<Long> labelIds = map.get(noteId);
                if (CollectionUtils.size(labelIds) > 0) {
                    for (long labelId : labelIds) {
                        // 计算标签最大序号
                        Integer levelCache = levelMap.get(labelId);
                        // A linked note goes after the label's current last note: if label 7's
                        // highest sort is 3, this note gets 4. Because it runs in the same
                        // transaction, earlier inserts for other notes are already counted.
                        int level = levelCache != null ? levelCache : NoteDao.getMaxSortInLabel(db, labelId);
                        level++;
                        // The raised value is stored per label, so a later use of the same label
                        // for this note would continue from it instead of querying again.
                        levelMap.put(labelId, level);

                        values.clear();
                        values.put("label_id", labelId);
                        values.put("note_id", noteId);
                        values.put("sort", level);
                        db.insert("note_maps", null, values);
                    }
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * 获取标签列表
     * 包含标签下的笔记总数，但不包括归档和回收站中的笔记
     */
    public List<Label> getLabelsWithNoteCount() {
        List<Label> labels = new ArrayList<Label>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getDatabase();

            // Counts only notes whose trash_date and archive_date are both 0. The left join keeps
            // labels with no such notes, and count(maps.note_id) gives 0 for them.
            String otherLabelSql = "select labels.*, count(maps.note_id) count"
                    + " from labels left join "
                    + "(select maps.* from note_maps maps inner join "
                    + "(select _id from notes2 where trash_date = 0 and archive_date = 0) as notes"
                    + " on maps.note_id = notes._id) as maps on maps.label_id = labels._id"
                    + " where trash_date == 0 group by labels._id";

            // 查询标签列表
            cursor = db.rawQuery(otherLabelSql, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    labels.add(cursorToLabel(cursor));
                }
            }

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }

        return labels;
    }

    /**
     * 创建标签
     */
    public boolean createLabel(Label label) {
        boolean success = true;

        try {
            SQLiteDatabase db = getDatabase();

            // The sort is taken before the insert, so the new label goes after every existing one.
            label.setSort(getNextSort(db));
            long row = db.insertOrThrow("labels", null, labelToValues(label));
            if (row == -1) {
                success = false;
            } else {
                // 插入后更新 _id
                long labelId = getMaxLabelId(db, row);
                label.setId(labelId);
            }
        } catch (Exception e) {
            Logger2.error("BaseDao", e);
            success = false;
        } finally {
            closeDatabase();
        }

        return success;
    }

    /**
     * 更新标签
     */
    public boolean updateLabel(long labelId, ContentValues values) {
        boolean success = false;

        try {
            int result = getDatabase().update("labels", values, "_id = " + labelId, null);
            // True only when at least one row with that _id was changed, so a missing label gives
            // false.
            success = result > 0;

        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            closeDatabase();
        }
        return success;
    }

    /**
     * 修改标签标题
     */
    public boolean updateLabelTitle(long labelId, String title, long updateTime) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // The title change also stamps the caller's time as modified_date.
        values.put("modified_date", updateTime);
        return updateLabel(labelId, values);
    }

    /**
     * 获取笔记关联的标签列表
     */
    public List<Long> getLabelIdsByNote(long noteId) {
        List<Long> list = new ArrayList<Long>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getDatabase();
            // Returns only the raw label ids from note_maps, without joining labels and without
            // ordering.
            cursor = db.rawQuery("select label_id from note_maps where note_id = " + noteId, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            Logger2.error("BaseDao", e);
        } finally {
            DbUtils.closeCursor(cursor);
            closeDatabase();
        }

        return list;
    }
}
