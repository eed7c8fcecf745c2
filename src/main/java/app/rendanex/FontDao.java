/*
 * Reads and writes font records in a SQLite table named font, inside a bundled database opened
 * through FontDatabaseHelper. A lazily created singleton owns the one DatabaseWrapper. Each method
 * opens the database, does its work, and closes it in a finally block, logging and swallowing any
 * exception. Rows become FontEntity objects whose file locations depend on the language column.
 * getAllFonts also keeps only fonts whose files are present, and orders them.
 */
package app.rendanex;

import android.content.ContentValues;
import android.database.Cursor;

import com.prisario.photoeditor.entity.FontEntity;

import app.database.DatabaseWrapper;
import util.FileUtils;
import app.resource.FontChecker;
import app.resource.FontPaths;
import app.util.AppHolder;
import app.util.DbUtils;
import app.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FontDao {
    private static final String TAG = "b";
    private static FontDao instance;
    private final DatabaseWrapper database;

    private FontDao() {
        database = new DatabaseWrapper(new FontDatabaseHelper(AppHolder.getInstance().getContext()));
    }

    private ContentValues toContentValues(FontEntity fontEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("font_path", fontEntity.getFontPath());
        contentValues.put("language", fontEntity.getLanguage());
        contentValues.put("thumb_path", fontEntity.getThumbPath());
        // These column names must match the ones fillEntity reads; sort is stored as a long.
        contentValues.put("sort", Long.valueOf(fontEntity.getSort()));
        return contentValues;
    }

    /**
     * Double-checked creation: the first caller builds the helper and wrapper, and every later
     * call shares them.
     */
    public static FontDao getInstance() {
        if (instance == null) {
            synchronized (FontDao.class) {
                if (instance == null) {
                    instance = new FontDao();
                }
            }
        }
        return instance;
    }

    private static void fillEntity(Cursor cursor, FontEntity fontEntity) {
        fontEntity.setFontPath(cursor.getString(cursor.getColumnIndexOrThrow("font_path")));
        fontEntity.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow("language")));
        fontEntity.setThumbPath(cursor.getString(cursor.getColumnIndexOrThrow("thumb_path")));
        fontEntity.setSort(cursor.getLong(cursor.getColumnIndexOrThrow("sort")));
        // Non-Local rows get a remote path plus savePath and filePath in SAVE_DIR, differing only
        // in the flag passed to getFileName. Local rows get only savePath, equal to their font
        // path, and no remote or file path is set here.
        if (!"Local".equals(fontEntity.getLanguage())) {
            fontEntity.setRemotePath(FontPaths.getRemoteRoot() + fontEntity.getFontPath());
            fontEntity.setSavePath(FontPaths.SAVE_DIR + FileUtils.getFileName(fontEntity.getRemotePath(), true));
            fontEntity.setFilePath(FontPaths.SAVE_DIR + FileUtils.getFileName(fontEntity.getRemotePath(), false));
            return;
        }
        fontEntity.setSavePath(fontEntity.getFontPath());
    }

    public void insertFont(FontEntity fontEntity) {
        try {
            // Conflict algorithm 5 is CONFLICT_REPLACE, so a row that clashes on a unique key
            // replaces the old one instead of failing.
            database.openDatabase().insertWithOnConflict("font", null, toContentValues(fontEntity), 5);
        } catch (Exception e) {
            Logger2.d(TAG, e);
        } finally {
            database.closeDatabase();
        }
    }

    public List<FontEntity> getFontsByLanguage(String language) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            // On any failure the rows gathered so far are returned, so the list may be empty.
            cursor = database.openDatabase().rawQuery(" SELECT * FROM font WHERE language = ? ", new String[]{language});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FontEntity fontEntity = new FontEntity();
                    fillEntity(cursor, fontEntity);
                    arrayList.add(fontEntity);
                }
            }
        } catch (Exception e) {
            Logger2.d(TAG, e);
        } finally {
            DbUtils.close(cursor);
            database.closeDatabase();
        }
        return arrayList;
    }

    public List<FontEntity> getAllFonts() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.openDatabase().rawQuery("SELECT * FROM font ORDER BY [sort] ASC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FontEntity fontEntity = new FontEntity();
                    fillEntity(cursor, fontEntity);
                    if ("Local".equals(fontEntity.getLanguage())) {
                        // A Local font is kept only when its path exists on disk and it is neither
                        // the NORMAL entry nor under font/local_.
                        if (!"NORMAL".equals(fontEntity.getFontPath()) && !fontEntity.getFontPath().startsWith("font/local_") && FileUtils.exists(fontEntity.getFontPath())) {
                            arrayList.add(fontEntity);
                        }
                    } else if (FontChecker.getStatus(fontEntity.getRemotePath(), fontEntity.getSavePath()) == 3 && FileUtils.exists(fontEntity.getFilePath())) {
                        arrayList.add(fontEntity);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.d(TAG, e);
        } finally {
            DbUtils.close(cursor);
            database.closeDatabase();
        }
        // Negative sort values come first, newest file first among them.
        Collections.sort(arrayList, new Comparator<FontEntity>() {

            @Override
            public int compare(FontEntity fontEntity, FontEntity fontEntity2) {
                long sort = fontEntity.getSort();
                long sort2 = fontEntity2.getSort();
                // When at least one value is non-negative, a negative one ranks first; otherwise
                // the two tie. Collections.sort is stable, so ties keep the ascending order from
                // the query.
                if (sort >= 0 || sort2 >= 0) {
                    return sort < 0 ? -1 : (sort2 < 0 ? 1 : 0);
                }
                // The arguments are swapped so the later lastModified comes first. A missing file
                // reports 0 and so sinks to the end of the negative group.
                return Long.compare(new File(fontEntity2.getSavePath()).lastModified(), new File(fontEntity.getSavePath()).lastModified());
            }
        });
        return arrayList;
    }
}
