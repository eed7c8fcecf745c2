/*
 * A lazily created singleton that holds the app's current text size, font path, typeface and a
 * shared Paint. It keeps two sets of values apart. The live size and font path are stored under
 * AppSettings' plain keys. A Settings copy is stored under separate settings keys through
 * saveSettings. Typefaces come from FontManager2: loadTypeface loads them synchronously and
 * setFontPath loads them in the background.
 */
package app.common;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import utils.DensityUtils;
import app.executor.ThreadPools;
import app.prefs.store.AppSettings;

public class FontManager {
    public static volatile FontManager instance;
    private final Settings settings = new Settings();
    /**
     * Read from AppSettings as a field initializer, before the constructor body runs.
     */
    private int textSize = AppSettings.getInstance().getTextSize();
    private volatile String fontPath;
    private Paint paint;
    private volatile Typeface typeface = Typeface.DEFAULT;

    private FontManager() {
        int savedTextSize = AppSettings.getInstance().getSettingsTextSize();
        String savedFontPath = AppSettings.getInstance().getSettingsFontPath();
        settings.setTextSize(savedTextSize);
        settings.setFontPath(savedFontPath);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public static FontManager getInstance() {
        if (instance == null) {
            synchronized (FontManager.class) {
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getFontPath() {
        return fontPath;
    }

    public Paint getPaint() {
        return paint;
    }

    public void loadTypeface(Context context) {
        fontPath = AppSettings.getInstance().getFontPath();
        typeface = FontManager2.getInstance().getTypeface(context, fontPath);
        // Until loadTypeface or setTextSize runs, the paint keeps its default text size; each of
        // them recomputes it from a context.
        paint.setTextSize(DensityUtils.toPixels(context, textSize));
    }

    public void saveSettings(int textSize, String fontPath) {
        settings.setTextSize(textSize);
        settings.setFontPath(fontPath);
        AppSettings.getInstance().setSettingsTextSize(textSize);
        AppSettings.getInstance().setSettingsFontPath(fontPath);
    }

    public void setTextSize(Context context, int size) {
        textSize = size;
        AppSettings.getInstance().setTextSize(size);
        paint.setTextSize(DensityUtils.toPixels(context, size));
    }

    public void setFontPath(Context context, String path) {
        synchronized (this) {
            this.fontPath = path;
        }
        AppSettings.getInstance().setFontPath(path);
        // Until the background load finishes, getTypeface still returns the previous typeface.
        ThreadPools.getIoExecutor().execute(() -> {
            Typeface typeface = FontManager2.getInstance().getTypeface(context, path);
            synchronized (this) {
                // A loaded typeface is applied only if no later call has changed the path. Calling
                // setFontPath(A) and then setFontPath(B) before A loads drops A's typeface, so the
                // last request wins.
                if (path == null ? fontPath == null : path.equals(fontPath)) {
                    this.typeface = typeface;
                }
            }
        });
    }





    /**
     * A plain holder for the saved size and font path, kept separate from the live values above.
     */
    public static class Settings {
        private int textSize;
        private String fontPath;

        public int getTextSize() {
            return textSize;
        }

        public String getFontPath() {
            return fontPath;
        }

        public void setTextSize(int size) {
            this.textSize = size;
        }

        public void setFontPath(String path) {
            this.fontPath = path;
        }
    }
}
