/*
 * A SQLiteOpenHelper for font_pro.db that ships its data prebuilt. Before either database getter
 * runs, the asset config/font_pro.db is copied to the app's database path if no file exists there.
 * If that copy fails, both getters return null instead of opening a database.
 */
package app.rendanex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.IoUtils;
import app.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FontDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public FontDatabaseHelper(Context context) {
        super(context, "font_pro.db", null, 1);
        this.context = context;
    }

    /**
     * Tables come from the copied asset file rather than being created here.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    // Copies the bundled database on first use; returns true only when that copy failed.
    private boolean copyDatabaseIfMissing() {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File databasePath = context.getDatabasePath("font_pro.db");
        if (!databasePath.exists()) {
            try {
                inputStream = context.getAssets().open("config/font_pro.db");
                fileOutputStream = new FileOutputStream(databasePath);
                IoUtils.copy(inputStream, fileOutputStream, null, null);
                return false;
            } catch (Exception e) {
                Logger2.d("RendaNexHelper", e);
                IoUtils.close(fileOutputStream);
                // The stream is closed first so the partial file can be deleted, and the next call
                // then tries the copy again.
                databasePath.delete();
                return true;
            } finally {
                IoUtils.close(inputStream);
                IoUtils.close(fileOutputStream);
            }
        } else {
            return false;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (copyDatabaseIfMissing()) {
            // Callers receive null here rather than an empty database created by the superclass.
            return null;
        }
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (copyDatabaseIfMissing()) {
            return null;
        }
        return super.getWritableDatabase();
    }
}
