/*
 * Adds a per-note font_name column and converts legacy note formatting while upgrading an existing
 * database. For databases below version 20, upgrade first runs SyncFieldsMigration. It then adds
 * the column and turns the old global text-face preference into one font name. Next it rewrites
 * span info in every note that has not expired from the trash, and writes content and font name
 * back in one transaction. On a fresh install, createTables builds four tables with notes already
 * holding font_name, and seedData inserts a default note and two labels, each with a fixed
 * sync_id.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.Note;
import com.task.notes.R;

import app.database.upgrade.RetentionConfig;
import app.database.upgrade.SchemaStep;
import app.notes.json.BaseEntityJson;
import app.prefs.PreferenceStore;
import app.prefs.store.AppSettings;
import app.sync.ChangeType;
import app.theme2.EmojiTable;
import app.theme2.ThemeConfig;
import app.common.CollectionUtils;
import app.util.DbUtils;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 升级数据库: 给表notes添加font_name字段,将老字体的值转换成新字体名
 */
@SuppressLint("Range")
public class FontNameMigration extends SchemaStep {

    /**
     * Builds the starter note's content as a one-entity list serialized to JSON, with both dates
     * set from one timestamp. sync_id is supplied explicitly because the notes schema declares it
     * NOT NULL UNIQUE. If this runs against a table that already holds the same sync_id,
     * SQLiteDatabase.insert returns -1 rather than throwing.
     */
    private void insertDefaultNote(Context context, SQLiteDatabase db) {
        List<BaseEntity> entities = new ArrayList<>();
        BaseEntity entity = new BaseEntity();
        entity.setContent(context.getString(R.string.default_note));
        entities.add(entity);

        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("content", BaseEntityJson.toJson(entities));
        values.put("created_date", time);
        values.put("modified_date", time);
        values.put("bg_color_id", 2);
        values.put("sync_id", "preset-sync-id-note-default");
        values.put("sync_state", ChangeType.ADDED.getCode());

        db.insert("notes", null, values);
    }

    private void insertHomeLabel(Context context, SQLiteDatabase db) {
        // One second is subtracted because notes_folder is unique on (created_date,
        // modified_date). Without it, this label and the work label inserted right after could
        // land in the same millisecond, and the second insert would be rejected.
        long time = System.currentTimeMillis() - 1000L;

        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_home));
        values.put("created_date", time);
        values.put("modified_date", time);
        values.put("sync_id", "preset-sync-id-label-home");
        values.put("sync_state", ChangeType.ADDED.getCode());
        db.insert("notes_folder", null, values);
    }

    private void insertWorkLabel(Context context, SQLiteDatabase db) {
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", context.getString(R.string.labels_work));
        values.put("created_date", time);
        values.put("modified_date", time);
        values.put("sync_id", "preset-sync-id-label-work");
        values.put("sync_state", ChangeType.ADDED.getCode());
        db.insert("notes_folder", null, values);
    }

    /**
     * The unique (folder_id, note_id) pair lets a note be linked to a given folder at most once.
     */
    private void createAssociateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_associate ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "folder_id INTEGER NOT NULL DEFAULT 0, "
                + "note_id INTEGER NOT NULL DEFAULT 0, "
                + "sync_state INTEGER NOT NULL DEFAULT 2,"
                + "unique(folder_id, note_id))");
    }

    private void createFolderTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_folder ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT,"
                + "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "sync_id TEXT NOT NULL UNIQUE,"
                + "sync_state INTEGER NOT NULL DEFAULT 2,"
                + "unique(created_date, modified_date))");
    }

    /**
     * This is the current schema for fresh installs and already includes font_name, so the ALTER
     * in upgrade only concerns existing databases. The unique (created_date, modified_date) pair
     * forbids two notes sharing both timestamps.
     */
    private void createNoteTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "folder_id INTEGER NOT NULL DEFAULT 0,"
                + "title TEXT NOT NULL DEFAULT '',"
                + "content TEXT NOT NULL DEFAULT '',"
                + "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "alert_date INTEGER NOT NULL DEFAULT 0,"
                + "trash_date INTEGER NOT NULL DEFAULT 0,"
                + "archive_date INTEGER NOT NULL DEFAULT 0,"
                + "pin_date INTEGER NOT NULL DEFAULT 0,"
                + "locked_date INTEGER NOT NULL DEFAULT 0,"
                + "bg_color_id INTEGER NOT NULL DEFAULT 0,"
                + "custom_path TEXT,"
                + "repeat_type INTEGER NOT NULL DEFAULT 0,"
                + "custom_sort INTEGER NOT NULL DEFAULT 0,"
                + "favorite_note INTEGER NOT NULL DEFAULT 0,"
                + "font_name TEXT DEFAULT 'system',"
                + "sync_id TEXT NOT NULL UNIQUE,"
                + "sync_state INTEGER NOT NULL DEFAULT 2,"
                + "list_mode INTEGER NOT NULL DEFAULT 0,"
                + "widget_id INTEGER NOT NULL DEFAULT 0,"
                + "widget_type INTEGER NOT NULL DEFAULT -1,"
                + "pictures TEXT,"
                + "old_id INTEGER NOT NULL DEFAULT -1,"
                + "has_attachment INTEGER NOT NULL DEFAULT 0,"
                + "type INTEGER NOT NULL DEFAULT 0,"
                + "unique(created_date, modified_date))");
    }

    private void createWidgetTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notewidget ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "note_id INTEGER NOT NULL DEFAULT 0,"
                + "widget_id INTEGER  UNIQUE NOT NULL,"
                + "widget_type INTEGER NOT NULL DEFAULT -1)");
    }

    /**
     * Works in memory only; the caller persists the result. Each note's JSON content is parsed
     * into entities. Text entities whose spanInfo mentions emoji or fixedBackgroundColor get their
     * comma-separated span list rebuilt. Emoji spans are applied to the text through replaceEmoji
     * and dropped from the list. fixedBackgroundColor spans are renamed, and all other spans are
     * copied through. Each kept span is followed by a comma, including the last.
     */
    public static void convertSpans(List<Note> notes) {
        if (CollectionUtils.size(notes) > 0) {
            Map<Integer, String> emojiMap = EmojiTable.emojiMap();
            for (Note note : notes) {
                List<BaseEntity> baseEntities = BaseEntityJson.parseEntities( note.getContent());
                boolean isChangeContent = false;
                if (CollectionUtils.size(baseEntities) > 0) {
                    for (BaseEntity entity : baseEntities) {
                        if (!entity.isText() || TextUtils.isEmpty(entity.spanInfo)) {
                            continue;
                        }
                        String oldSpanInfo = entity.spanInfo;
                        // This is a substring test on the whole string. The per-span startsWith
                        // checks below decide what each piece becomes, so a span that only
                        // contains the word later on is copied through unchanged.
                        if (oldSpanInfo.contains("emoji") || oldSpanInfo.contains("fixedBackgroundColor")) {
                            try {
                                Editable editable = new SpannableStringBuilder(entity.content);
                                String[] spans = oldSpanInfo.split(",");
                                StringBuilder span = new StringBuilder();
                                for (String s : spans) {
                                    // An exception on one span is logged, that span is not
                                    // appended, and the remaining spans are still processed.
                                    try {
                                        if (s.startsWith("emoji")) {
                                            replaceEmoji(s, editable, emojiMap);
                                        } else {
                                            if (s.startsWith("fixedBackgroundColor")) {
                                                // Example: "fixedBackgroundColor/0/4" becomes
                                                // "fontBgColor/0/4/-10312968". The pattern passed to
                                                // replaceAll has no regex metacharacters, so it
                                                // matches literally.
                                                s = s.replaceAll("fixedBackgroundColor", "fontBgColor") + "/-10312968";
                                            }
                                            span.append(s).append(",");
                                        }
                                    } catch (Exception e) {
                                        Logger2.log("myout", e.toString());
                                    }
                                }
                                // Set as soon as any entity takes this branch, even if no span
                                // actually changed, so the whole note is re-serialized.
                                isChangeContent = true;
                                entity.setSpanInfo(span.toString());
                                entity.setContent(editable.toString());
                            } catch (Exception e) {
                                Logger2.log("myout", e.toString());
                            }
                        }
                    }
                }
                // Notes with no affected entity keep the content string exactly as read, so
                // updateNotes writes it back unchanged.
                if (isChangeContent) {
                    note.setContent(BaseEntityJson.toJson(baseEntities));
                }
                // This value is temporary. upgrade overwrites it with the name derived from the
                // old preference before anything is saved.
                note.setFontName("system");
            }
        }
    }

    /**
     * 得到要迁移的笔记信息   只需用到id,content
     */
    private List<Note> queryNotes(SQLiteDatabase db) {
        // Loads only rows with trash_date 0, or rows trashed after the retention cutoff. Older
        // trashed notes are not converted and keep the column default 'system'.
        List<Note> noteList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id, content from notes where trash_date == 0 or trash_date > ?", new String[]{String.valueOf(RetentionConfig.getCutoffTimeMillis())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Note note = new Note();
                    note.setId(cursor.getLong(0));
                    note.setContent(cursor.getString(1));
                    noteList.add(note);
                }
            }
        } catch (Exception e) {
            // A query error is printed, and the rows read so far are returned. The migration then
            // continues on a partial or empty list.
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return noteList;
    }

    /**
     * Expects a slash-separated span with exactly six fields: field 1 is the start, field 2 the
     * end, and field 4 the key into emojiMap. Example: for "emoji/2/4/a/7/b", if the map has key 7
     * and the text is at least 4 long, characters 2 and 3 are replaced by the mapped string. Spans
     * with another field count are ignored. A non-numeric field throws NumberFormatException,
     * which convertSpans catches per span.
     */
    private static void replaceEmoji(String span, Editable editable, Map<Integer, String> emojiMap) {
        String[] spans = span.split("/");
        if (spans.length == 6) {
            int start = Integer.parseInt(spans[1]);
            int end = Integer.parseInt(spans[2]);
            String emoji = emojiMap.get(Integer.parseInt(spans[4]));
            // Rejects empty or reversed ranges and offsets beyond the text, so Editable.replace is
            // never called out of range.
            if (emoji != null && start >= 0 && start < end && end <= editable.length()) {
                editable.replace(start, end, emoji);
            }
        }
    }

    /**
     * Reuses one ContentValues, cleared for each row, so only content and font_name are written
     * for each id. setTransactionSuccessful is reached only if every update completes without
     * throwing. Otherwise the transaction is never marked successful, and under Android's SQLite
     * API none of the updates are committed.
     */
    private void updateNotes(SQLiteDatabase db, List<Note> notes) {
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (Note note : notes) {
                values.clear();
                values.put("content", note.getContent());
                values.put("font_name", note.getFontName());
                db.update("notes", values, "_id = " + note.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.endTransaction(db);
        }
    }

    /**
     * Writes the note first, then the home label, then the work label. The home label's one-second
     * offset keeps the two labels' timestamps distinct.
     */
    @Override
    public void seedData(Context context, SQLiteDatabase db) {
        insertDefaultNote(context, db);
        insertHomeLabel(context, db);
        insertWorkLabel(context, db);
    }

    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        createNoteTable(db);
        createFolderTable(db);
        createAssociateTable(db);
        createWidgetTable(db);
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // For databases below version 20, the sync-column step runs first. It chains further back
        // itself below version 17, so the earlier steps are applied before font_name is added.
        if (oldVersion < 20) {
            new SyncFieldsMigration().upgrade(context, db, oldVersion, newVersion);
        }
        // SQLite fills every existing row with the default 'system' when the column is added.
        db.execSQL("ALTER TABLE notes ADD font_name TEXT default 'system'");
        PreferenceStore sp = AppSettings.getInstance();
        String fontName = "system";
        if (sp.contains("pref_text_face")) {
            // The stored value is shifted down by one to index fontPaths. Example: stored 3 gives
            // index 2 and fontPaths[2]. Stored 0 gives -1, and an index past the array end also
            // falls back, both to "system". Stored 5 gives index 4, which is one of the indices
            // forced to "system" below.
            int fontType = sp.getInt("pref_text_face", 0) - 1;
            fontName = fontType >= 0 && fontType < ThemeConfig.fontPaths.length ? ThemeConfig.fontPaths[fontType] : "system";
            if (fontType == 3 || fontType == 4 || fontType == 11) {
                fontName = "system";
            }
            // The preference is deleted once read, so after this the font choice lives only in the
            // note rows.
            sp.remove("pref_text_face");
        }
        // convertSpans must run before the loop: it sets every note's font to "system", and the
        // loop then overwrites that, giving every migrated note the same fontName.
        List<Note> notes = queryNotes(db);
        convertSpans(notes);
        if (!notes.isEmpty()) {
            for (Note note : notes) {
                note.setFontName(fontName);
            }
            updateNotes(db, notes);
        }
    }
}
