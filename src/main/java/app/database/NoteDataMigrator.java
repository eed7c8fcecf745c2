/*
 * Copies data from the old notes schema into the new one during a database upgrade. migrate first
 * reads every folder, note, note-to-folder link and widget row from the old tables into memory. It
 * then converts folders to labels and notes to rich notes through NoteConverter, and writes them,
 * with the links and widgets, into labels, notes2, note_maps and note_widgets. Last, it turns each
 * stored material file that still exists on disk into a cover row. Each table is written in its
 * own transaction, and every read or write exception is printed and swallowed, so one failed table
 * does not stop the others.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.oldnotes.entity.MaterialEntity;
import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;
import net.calrorex.notes.entity.WidgetEntity;

import app.common.CollectionUtils;
import app.util.DbUtils;
import util.FileUtils;
import utils.StringUtils;

import app.prefs.store.AppSettings;

import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;

import notes.mapping.CursorMapper;

/**
 * The lint Range check is silenced because getColumnIndex results, which are -1 for an absent
 * column, are passed straight to cursor getters.
 */
@SuppressLint("Range")
public class NoteDataMigrator {
    /**
     * Rows come back newest-modified first, and migrate keeps that order when it inserts the
     * converted notes.
     */
    private static List<Note> queryNotes(SQLiteDatabase db) {
        List<Note> notes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from notes order by modified_date desc", null);
            // An empty result or a failed query yields an empty list, never null, so migrate can
            // iterate without checks.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    notes.add(CursorMapper.toNote(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released even when mapping throws
            // part-way; the notes mapped before the exception are still returned.
            DbUtils.closeCursor(cursor);
        }

        return notes;
    }

    private static List<WidgetEntity> queryWidgets(SQLiteDatabase db) {
        List<WidgetEntity> widgetEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from notewidget", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    widgetEntities.add(CursorMapper.toWidget(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }

        return widgetEntities;
    }

    /**
     * No _id is put for covers, so the database assigns one to each row.
     */
    private static void insertCovers(SQLiteDatabase db, List<Cover> covers) {
        try {
            // All rows go in one transaction. An exception skips setTransactionSuccessful before
            // DbUtils.endTransaction runs, so the batch is not marked successful.
            db.beginTransaction();
            for (Cover cover : covers) {
                ContentValues values = new ContentValues();
                values.put("type", cover.getType());
                values.put("path", cover.getPath());
                values.put("created_date", cover.getCreatedDate());

                // SQLiteDatabase.insert returns -1 for a rejected row instead of throwing, so one
                // bad row is skipped and the rest of the batch is still written.
                db.insert("covers", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }

    private static void insertNotePairs(SQLiteDatabase db, List<NoteFolderPairs> pairs) {
        try {
            db.beginTransaction();
            // Counts the links seen per folder id to give each note its position within that
            // folder, in the order notes_associate returned the rows. Example: links (folder 4,
            // note 10), (4, 12) and (7, 10) get sort 0, 1 and 0.
            HashMap<Long, Integer> sortMap = new HashMap<>();
            for (NoteFolderPairs pair : pairs) {
                Integer sort = sortMap.get(pair.getFolderId());
                if (sort != null) {
                    sort = sort + 1;
                } else {
                    sort = 0;
                }
                sortMap.put(pair.getFolderId(), sort);

                ContentValues values = new ContentValues();
                // label_id takes the old folder_id as it is; no id remapping happens here.
                values.put("label_id", pair.getFolderId());
                values.put("note_id", pair.getNoteId());
                values.put("sort", sort);

                db.insert("note_maps", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }

    private static void insertLabels(SQLiteDatabase db, List<Label> labels) {
        try {
            db.beginTransaction();
            for (Label label : labels) {
                ContentValues values = new ContentValues();
                // Ids are written explicitly instead of being assigned by SQLite, so each label
                // keeps the id the converter produced.
                values.put("_id", label.getId());
                values.put("title", label.getTitle());
                values.put("created_date", label.getCreatedDate());
                values.put("modified_date", label.getModifiedDate());
                values.put("lock_date", label.getLockDate());
                values.put("trash_date", label.getTrashDate());
                values.put("widget_ids", label.getWidgetIds());
                values.put("cover_id", label.getCoverId());
                values.put("cover_path", label.getCoverPath());
                values.put("sort", label.getSort());

                db.insert("labels", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }

    private static void insertWidgets(SQLiteDatabase db, List<WidgetEntity> widgetEntities) {
        try {
            db.beginTransaction();
            for (WidgetEntity widgetEntity : widgetEntities) {
                ContentValues values = new ContentValues();
                // Widget rows keep the _id and note_id values the mapper read from notewidget.
                values.put("_id", widgetEntity.getId());
                values.put("note_id", widgetEntity.getNoteId());
                values.put("widget_id", widgetEntity.getWidgetId());
                values.put("widget_type", widgetEntity.getWidgetType());

                db.insert("note_widgets", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }

    private static void insertNotes(SQLiteDatabase db, List<net.calrorex.notes.entity.Note> notes) {
        try {
            db.beginTransaction();
            for (net.calrorex.notes.entity.Note note : notes) {
                ContentValues values = new ContentValues();
                values.put("_id", note.getId());
                values.put("title", note.getTitle());
                values.put("data", note.getData());
                values.put("data_version", note.getDataVersion());
                values.put("created_date", note.getCreatedDate());
                values.put("modified_date", note.getModifiedDate());
                values.put("lock_date", note.getLockDate());
                values.put("trash_date", note.getTrashDate());
                values.put("archive_date", note.getArchiveDate());
                values.put("pin_date", note.getPinDate());
                values.put("favorite_date", note.getFavoriteDate());
                values.put("alert_date", note.getAlertDate());
                values.put("repeat_type", note.getRepeatType());
                values.put("font_name", note.getFontName());
                values.put("cover_id", note.getCoverId());
                values.put("cover_path", note.getCoverPath());
                values.put("sort", note.getSort());
                values.put("sync_id", note.getSyncId());

                db.insert("notes2", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }

    public static void migrate(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // All four reads finish before any write, so the old tables are read in full before the
        // new ones are filled.
        List<NoteFolder> noteFolders = queryFolders(db);
        List<Note> notes = queryNotes(db);
        List<NoteFolderPairs> pairs = queryNotePairs(db);
        List<WidgetEntity> widgetEntities = queryWidgets(db);

        List<Label> labels = new ArrayList<>();
        // Folders are sorted by creation before numbering, and each folder's position i in that
        // order is passed to toLabel with it.
        NoteConverter.sortFoldersByCreated(noteFolders);
        for (int i = 0; i < noteFolders.size(); i++) {
            labels.add(NoteConverter.toLabel(noteFolders.get(i), i));
        }
        // An empty list skips the insert call, so no transaction is opened for that table.
        if (!labels.isEmpty()) {
            insertLabels(db, labels);
        }

        // One timestamp serves all converted notes and then becomes the starting creation time for
        // covers.
        long now = System.currentTimeMillis();
        List<net.calrorex.notes.entity.Note> noteList = new ArrayList<>();
        for (Note note : notes) {
            noteList.add(NoteConverter.toRichNote(note, now));
        }
        if (!noteList.isEmpty()) {
            insertNotes(db, noteList);
        }

        // Links and widgets need no conversion and are written as they were read.
        if (!pairs.isEmpty()) {
            insertNotePairs(db, pairs);
        }

        if (!widgetEntities.isEmpty()) {
            insertWidgets(db, widgetEntities);
        }

        List<Cover> covers = new ArrayList<>();
        // Materials come from a JSON string in AppSettings, not from the database. An empty
        // string, or a list that parses empty, adds no covers.
        String materials = AppSettings.getInstance().getMaterialsJson();
        if (!StringUtils.isEmpty(materials)) {
            List<MaterialEntity> materialEntities = JsonUtils.parseList(materials, MaterialEntity.class);
            if (!CollectionUtils.isEmpty(materialEntities)) {
                for (MaterialEntity materialEntity : materialEntities) {
                    // Only materials whose file still exists become covers; missing files are
                    // dropped without notice.
                    if (FileUtils.exists(materialEntity.getPath())) {
                        Cover cover = new Cover();
                        cover.setType("note");
                        cover.setPath(materialEntity.getPath());
                        cover.setCreatedDate(now);
                        covers.add(cover);
                        // Advancing now by 1 ms per cover gives each one a distinct created_date
                        // in list order. Example: three existing files get now, now+1 and now+2.
                        now++;
                    }
                }
            }
        }
        if (!covers.isEmpty()) {
            insertCovers(db, covers);
        }
    }

    private static List<NoteFolder> queryFolders(SQLiteDatabase db) {
        List<NoteFolder> folders = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Folders are read in ascending creation order.
            cursor = db.rawQuery("select * from notes_folder order by created_date asc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    folders.add(CursorMapper.toFolder(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }

        return folders;
    }

    /**
     * Link rows are built by hand from two columns rather than through CursorMapper, and all other
     * columns of notes_associate are ignored.
     */
    private static List<NoteFolderPairs> queryNotePairs(SQLiteDatabase db) {
        List<NoteFolderPairs> notePairs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from notes_associate", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NoteFolderPairs pairs = new NoteFolderPairs();
                    pairs.setFolderId(cursor.getLong(cursor.getColumnIndex("folder_id")));
                    pairs.setNoteId(cursor.getLong(cursor.getColumnIndex("note_id")));
                    notePairs.add(pairs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }

        return notePairs;
    }

}
