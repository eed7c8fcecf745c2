/*
 * Converts stored note content to a rich-text JSON layout during upgrade, and also supplies the
 * create and seed hooks for new databases. upgrade runs the older steps through DbUpgradeTo15 and
 * copies the text-spacing value from AppSettings into RichTextPreferences. It then loads each note
 * that is not in the trash or was trashed after the retention cutoff. Each loaded note has its
 * content rewritten in memory by upgradeNotes and is passed to ShortcutHelper. The notes are then
 * written back in one transaction that updates only the content column.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import app.emoji.EmojiSpan;

import app.database.upgrade.RetentionConfig;
import app.database.upgrade.SchemaStep;
import app.notes.json.BaseEntityJson;
import app.common.RichTextPreferences;
import app.html.HtmlUtils;
import app.prefs.store.AppSettings;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.Note;
import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.span.FixedBgColorSpan;
import com.task.notes.R;

import app.util.DbUtils;
import app.util.Logger2;
import utils.StringUtils;

import notes.support.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

public class DbUpgradeTo16 extends SchemaStep {

    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        createDefaultNote(context, db);
        createHomeFolder(context, db);
        createWorkFolder(context, db);
    }

    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        createNotesTable(db);
        createFoldersTable(db);
        createAssociateTable(db);
        createNoteWidgetTable(db);
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // When oldVersion is below 16, this chain runs first, so the custom_path column that
        // queryNotes reads has been added before the query.
        if (oldVersion < 16) {
            new DbUpgradeTo15().upgrade(context, db, oldVersion, newVersion);
        }
        // carry the text spacing setting over to the rich text preferences
        float f = AppSettings.getInstance().getTextSpace();
        RichTextPreferences.getInstance().setTextSpace(f);
        List<Note> list = queryNotes(db);
        // The three steps run in this order: convert in memory, hand the converted notes to
        // ShortcutHelper, then store the new content. If the query failed or matched nothing, the
        // list is empty and none of them runs.
        if (!list.isEmpty()) {
            upgradeNotes(list);
            refreshNoteWidgets(context, list);
            updateNotes(db, list);
        }
    }

    private void createDefaultNote(Context context, SQLiteDatabase db) {
        // 创建默认笔记
        List<BaseEntity> list = new ArrayList<>();
        BaseEntity entity = new BaseEntity();
        entity.setContent(context.getString(R.string.default_note));
        list.add(entity);

        long timeStamp = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("content", BaseEntityJson.toJson(list));
        values.put("created_date", timeStamp);
        values.put("modified_date", timeStamp);
        values.put("bg_color_id", 2);

        db.insert("notes", null, values);
    }

    private void createHomeFolder(Context context, SQLiteDatabase db) {
        long timeStamp = System.currentTimeMillis() - 1000L;

        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_home));
        values.put("created_date", timeStamp);
        values.put("modified_date", timeStamp);

        db.insert("notes_folder", null, values);
    }

    private void createWorkFolder(Context context, SQLiteDatabase db) {
        long timeStamp = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", timeStamp);
        values.put("modified_date", timeStamp);

        db.insert("notes_folder", null, values);
    }

    private void createAssociateTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS notes_associate (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0, note_id INTEGER NOT NULL DEFAULT 0, unique(folder_id, note_id))";
        db.execSQL(sql);
    }

    private void createFoldersTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS notes_folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),unique(created_date, modified_date))";
        db.execSQL(sql);
    }

    private void createNotesTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER NOT NULL DEFAULT 0,title TEXT NOT NULL DEFAULT '',content TEXT NOT NULL DEFAULT '',created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),alert_date INTEGER NOT NULL DEFAULT 0,trash_date INTEGER NOT NULL DEFAULT 0,archive_date INTEGER NOT NULL DEFAULT 0,pin_date INTEGER NOT NULL DEFAULT 0,locked_date INTEGER NOT NULL DEFAULT 0,bg_color_id INTEGER NOT NULL DEFAULT 0,custom_path TEXT NOT NULL DEFAULT '',list_mode INTEGER NOT NULL DEFAULT 0,repeat_type INTEGER NOT NULL DEFAULT 0,custom_sort INTEGER NOT NULL DEFAULT 0,favorite_note INTEGER NOT NULL DEFAULT 0,widget_id INTEGER NOT NULL DEFAULT 0,widget_type INTEGER NOT NULL DEFAULT -1,pictures TEXT,old_id INTEGER NOT NULL DEFAULT -1,has_attachment INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,unique(created_date, modified_date))";
        db.execSQL(sql);
    }

    private void createNoteWidgetTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS notewidget (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER NOT NULL DEFAULT 0,widget_id INTEGER  UNIQUE NOT NULL,widget_type INTEGER NOT NULL DEFAULT -1)";
        db.execSQL(sql);
    }

    /**
     * Rewrites note.content in two passes over its parsed entities. The first pass builds
     * convertList by merging runs of images and separating them from text. The second pass turns
     * HTML text into plain text plus encoded spans. setContent runs only at the end, so an
     * exception part way through leaves the original content untouched.
     */
    private static void convertNoteContent(Note note) {
        List<BaseEntity> list = BaseEntityJson.parseEntities(note.getContent());
        List<BaseEntity> convertList = new ArrayList<>();
        // Holds either the current image group or the last non-image entity added. Its isImage()
        // result decides whether an image opens a new group and whether an empty text entity is
        // dropped.
        BaseEntity imageEntity = null;

        // Example: [image A, empty text, image B, text "hi"] becomes [IMAGE{A, B}, new TEXT,
        // "hi"]. A opens the group, and the empty text is skipped while the group is current. B
        // joins the same group, and "hi" first causes a separator TEXT entity to be added.
        for (BaseEntity entity : list) {
            if (entity.isImage()) {
                // 合并图片列表
                if (null == imageEntity || !imageEntity.isImage()) {
                    // 新的图片列表单元
                    imageEntity = new BaseEntity(EntityType.IMAGE);
                    convertList.add(imageEntity);
                }

                // A missing ImageEntity is replaced by a new one. Its path is then set from the
                // entity's content whenever they differ, so after this step the path always equals
                // the content.
                BaseEntity.ImageEntity i = entity.imageEntity;
                if (null == i) {
                    i = new BaseEntity.ImageEntity();
                }
                if (!StringUtils.isEqual(entity.content, i.path)) {
                    i.path = entity.content;
                }
                imageEntity.imageEntityList.add(i);
            } else if (entity.isText() && StringUtils.isEmpty(entity.content) && null != imageEntity && imageEntity.isImage()) {
                // 图片单元夹着空行，删除空行
                continue;
            } else {
                // 清除前面的图片列表
                if (null != imageEntity && imageEntity.isImage()) {
                    // 一个空文本单元隔离左右图片布局
                    imageEntity = new BaseEntity(EntityType.TEXT);
                    convertList.add(imageEntity);
                }

                // Pointing imageEntity at this non-image entity closes the group. A later image
                // then opens a new group, and a later empty text is kept.
                convertList.add(entity);
                // 新文本单元
                imageEntity = entity;
            }
        }

        // 2.转换各个文本单元
        for (BaseEntity entity : convertList) {
            // This also covers separator TEXT entities. Spans are encoded from the Spanned before
            // its plain string replaces the HTML, so span offsets index into that plain string.
            // setTextAlign below runs for every entity, image groups included.
            if (entity.isText()) {
                Spanned spanned = HtmlUtils.fromHtml(entity.getContent());
                entity.setSpanInfo(encodeSpans(spanned));
                entity.setContent(spanned.toString());
            }
            entity.setTextAlign(entity.richLayoutForm);
        }
        note.setContent(BaseEntityJson.toJson(convertList));
    }
    
    /**
     * 笔记内容转换
     */
    public static void upgradeNotes(List<Note> notes) {
        // Each note is converted in its own try block, so a failing note is logged and the rest
        // are still converted. A failed note keeps its old content, and updateNotes writes that
        // content back unchanged.
        for (Note note : notes) {
            try {
                convertNoteContent(note);
            } catch (Exception e) {
                Logger2.logException("doUpgrade", e);
            }
        }
    }
    
    /**
     * Serializes spans as comma-terminated records of the form name/start/end/flags, with extra
     * fields for color, size and emoji; null or empty text gives "". Records are grouped by type
     * in a fixed order. Example: bold on 0..5 and a 20-unit AbsoluteSizeSpan on 2..4, both with
     * flags 33, give "bold/0/5/33,fontSize/2/4/33/20,".
     */
    public static String encodeSpans(Spanned spanned) {
        if (TextUtils.isEmpty(spanned)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // style
        StyleSpan[] spans = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        if (spans != null) {
            for (StyleSpan span : spans) {
                if (span != null) {
                    // Only styles exactly equal to BOLD or ITALIC are recorded; any other
                    // StyleSpan style adds no record.
                    if (span.getStyle() == Typeface.BOLD) {
                        appendSpanInfo(spanned, "bold", span, builder);
                    } else if (span.getStyle() == Typeface.ITALIC) {
                        appendSpanInfo(spanned, "italic", span, builder);
                    }
                }
            }
        }
        // underLine
        appendSpansOfType(spanned, UnderlineSpan.class, "underLine", builder);
        // strikeThrough
        appendSpansOfType(spanned, StrikethroughSpan.class, "strikeThrough", builder);
        // fixedBackgroundColor
        appendSpansOfType(spanned, FixedBgColorSpan.class, "fixedBackgroundColor", builder);
        // fontColor
        appendSpansOfType(spanned, ForegroundColorSpan.class, "fontColor", builder);
        // fontSize
        appendSpansOfType(spanned, AbsoluteSizeSpan.class, "fontSize", builder);
        // emoji
        appendSpansOfType(spanned, EmojiSpan.class, "emoji", builder);
        return builder.toString();
    }

    /**
     * Appends one record for each non-null span of spanClass found across the whole text; logName
     * becomes the record's leading name.
     */
    public static <T> void appendSpansOfType(Spanned spanned, Class<T> spanClass, String logName, StringBuilder builder) {
        Object[] spans = spanned.getSpans(0, spanned.length(), spanClass);
        if (spans != null) {
            for (Object span : spans) {
                if (span != null) {
                    appendSpanInfo(spanned, logName, span, builder);
                }
            }
        }
    }

    /**
     * After the four common fields, adds /color for a ForegroundColorSpan, /size for an
     * AbsoluteSizeSpan, or /code/index for an EmojiSpan, then a closing comma that ends the
     * record.
     */
    private static void appendSpanInfo(Spanned spanned, String logName, Object span, StringBuilder builder) {
        int start = spanned.getSpanStart(span);
        int end = spanned.getSpanEnd(span);
        int flag = spanned.getSpanFlags(span);
        builder.append(logName);
        builder.append("/");
        builder.append(start);
        builder.append("/");
        builder.append(end);
        builder.append("/");
        builder.append(flag);
        if (span instanceof ForegroundColorSpan) {
            builder.append("/");
            builder.append(((ForegroundColorSpan) span).getForegroundColor());
        } else if (span instanceof AbsoluteSizeSpan) {
            builder.append("/");
            builder.append(((AbsoluteSizeSpan) span).getSize());
        } else if (span instanceof EmojiSpan) {
            builder.append("/");
            EmojiSpan emojiSpan = (EmojiSpan) span;
            builder.append(emojiSpan.getEmojiCode());
            builder.append("/");
            builder.append(emojiSpan.getEmojiIndex());
        }
        builder.append(",");
    }

    /**
     * The annotation silences the lint warning that getColumnIndex can return -1. Each column read
     * here is declared by createNotesTable.
     */
    @SuppressLint("Range")
    private List<Note> queryNotes(SQLiteDatabase db) {
        List<Note> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A trash_date of 0 keeps notes outside the trash, and trash_date greater than the
            // RetentionConfig cutoff keeps recently trashed ones. Notes trashed at or before the
            // cutoff are neither read nor converted.
            cursor = db.rawQuery("select * from notes where trash_date == 0 or trash_date > ?", new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Note note = new Note();
                    note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    note.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    note.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
                    note.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
                    note.setAlertDate(cursor.getLong(cursor.getColumnIndex("alert_date")));
                    note.setBgColorId(cursor.getInt(cursor.getColumnIndex("bg_color_id")));
                    note.setCustomPath(cursor.getString(cursor.getColumnIndex("custom_path")));
                    note.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    // list_mode and favorite_note become true only for the value 1.
                    note.setListMode(cursor.getInt(cursor.getColumnIndex("list_mode")) == 1);
                    note.setTrashDate(cursor.getLong(cursor.getColumnIndex("trash_date")));
                    note.setArchiveDate(cursor.getLong(cursor.getColumnIndex("archive_date")));
                    note.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
                    note.setLockDate(cursor.getLong(cursor.getColumnIndex("locked_date")));
                    note.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeat_type")));
                    note.setWidgetId(cursor.getInt(cursor.getColumnIndex("widget_id")));
                    note.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
                    note.setWidgetType(cursor.getInt(cursor.getColumnIndex("widget_type")));
                    note.setCustomSort(cursor.getInt(cursor.getColumnIndex("custom_sort")));
                    note.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite_note")) == 1);
                    list.add(note);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, but the notes read so far are still returned and the
            // cursor is closed in finally.
            Logger2.logError("DBVersion6.queryNotes", "queryNotesByFolderId:" + e.getMessage());
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * All content updates share one transaction. setTransactionSuccessful is reached only if every
     * update ran without throwing, and DbUtils.endTransaction closes the transaction in finally.
     */
    private void updateNotes(SQLiteDatabase database, List<Note> notes) {
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            for (Note note : notes) {
                // The single ContentValues is reused, so clearing it keeps each update limited to
                // this note's content. The where clause is built from the numeric id, for example
                // "_id = 42".
                values.clear();
                values.put("content", note.getContent());
                database.update("notes", values, "_id = " + note.getId(), null);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException("DBVersion6.updateNotes", e);
        } finally {
            DbUtils.endTransaction(database);
        }
    }

    /**
     * Passes each note to ShortcutHelper.createShortcut with the content it holds at call time.
     * upgrade calls this after conversion and before updateNotes, so the notes carry converted
     * content that is not yet stored.
     */
    public static void refreshNoteWidgets(Context context, List<Note> noteList) {
        for (Note note : noteList) {
            ShortcutHelper.createShortcut(context, note);
        }
    }
}
