/*
 * Builds the font picker list and turns a chosen font name into an Android Typeface. getFontList
 * merges a fixed "system" entry, the fonts from FontDao and the pairs in ThemeConfig into FontData
 * records. The names in those records are the keys getTypeface later accepts. getTypeface loads a
 * name from the app assets or from a file under FontPaths.localRoot, and returns null when loading
 * fails. loadTypefaceAsync runs that lookup on the IO executor and hands the result back on the
 * main thread through TypefaceDelivery.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.prisario.photoeditor.entity.FontEntity;

import app.theme2.ThemeConfig;
import app.executor.ThreadPools;
import util.FileUtils;
import app.rendanex.FontDao;
import app.resource.FontPaths;
import app.util.Logger2;
import app.executor.MainThreadHandler;

import java.util.ArrayList;
import java.util.List;

public class FontManager2 {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile FontManager2 instance;

    private FontManager2() {
    }

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static FontManager2 getInstance() {
        if (instance == null) {
            synchronized (FontManager2.class) {
                if (instance == null) {
                    instance = new FontManager2();
                }
            }
        }
        return instance;
    }

    /**
     * One picker entry: name is the value later passed to getTypeface, and thumb is where the
     * preview image comes from.
     */
    public static class FontData {
        private final String name;
        private final String thumb;
        /**
         * True only for FontDao fonts whose type is "Local"; the two-argument constructor leaves
         * it false.
         */
        private final boolean local;

        public FontData(String name, String thumb) {
            this(name, thumb, false);
        }

        public FontData(String name, String thumb, boolean isLocal) {
            this.name = name;
            this.thumb = thumb;
            this.local = isLocal;
        }

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }

        public boolean isLocal() {
            return local;
        }

        @Override
        public String toString() {
            return "FontData{" +
                    "name='" + name + '\'' +
                    ", thumb='" + thumb + '\'' +
                    '}';
        }
    }

    /**
     * Derives the stored key for a font. A "Local" entry becomes "Local/" plus the file name taken
     * from its path; any other type becomes the file name taken from its URL followed by "/font".
     * Both results are relative and are resolved against FontPaths.localRoot by loadFileTypeface.
     */
    public static String getFontPath(FontEntity font) {
        if ("Local".equals(font.getType()))
            return "Local/" + FileUtils.getFileName(font.getPath(), true);
        return FileUtils.getFileName(font.getUrl(), false) + "/font";
    }

    /**
     * Returns null instead of throwing when the asset is missing or unreadable; the error is only
     * logged.
     */
    private Typeface loadAssetTypeface(Context context, String fontName) {
        try {
            return Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Exception e) {
            Logger2.log("myout", "loadTypefaceFromAsset.err:" + e);
        }
        return null;
    }

    /**
     * filePath is relative and is appended directly to FontPaths.localRoot, with no separator
     * added here.
     */
    private Typeface loadFileTypeface(String filePath) {
        try {
            return Typeface.createFromFile(FontPaths.localRoot + filePath);
        } catch (Exception e) {
            Logger2.log("myout", "loadTypefaceFromFile.err:" + e);
        }
        return null;
    }

    /**
     * The order is fixed: system first, then FontDao fonts, then theme fonts. An exception at any
     * point ends the work and returns the entries gathered so far, not an empty list.
     */
    public List<FontData> getFontList() {
        List<FontData> fonts = new ArrayList<>();
        try {
            // "system" is the name getTypeface maps to the bundled fonts/system.ttf asset.
            fonts.add(new FontData("system", "file:///android_asset/fonts/thumb/00.png"));
            for (FontEntity font : FontDao.getInstance().getAllFonts()) {
                String path = getFontPath(font);
                // Local fonts keep their thumb as stored; every other font gets
                // FontPaths.getRemoteRoot() put in front of its thumb.
                if ("Local".equals(font.getType()))
                    fonts.add(new FontData(path, font.getThumb(), true));
                else
                    fonts.add(new FontData(path, FontPaths.getRemoteRoot() + font.getThumb()));
            }
            String[] fontPaths = ThemeConfig.fontPaths;
            String[] thumbUrls = ThemeConfig.thumbUrls;
            // The two theme arrays are paired by index, so thumbUrls must be at least as long as
            // fontPaths; otherwise the loop throws and the list stops there.
            for (int i = 0; i < fontPaths.length; i++)
                fonts.add(new FontData(fontPaths[i], thumbUrls[i]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fonts;
    }

    /**
     * Chooses the source by name. Null, empty or "system" loads fonts/system.ttf from assets, and
     * a name starting with "fonts/" is read as an asset path. Anything else, such as "Local/a.ttf"
     * from getFontPath, is a file under FontPaths.localRoot.
     */
    public Typeface getTypeface(Context context, String fontName) {
        if (TextUtils.isEmpty(fontName) || "system".equals(fontName))
            return loadAssetTypeface(context, "fonts/system.ttf");
        else if (fontName.startsWith("fonts/"))
            return loadAssetTypeface(context, fontName);
        else
            return loadFileTypeface(fontName);
    }

    public interface FontCallback {
        void onLoaded(Typeface typeface);
    }

    /**
     * The lock only covers handing the job to the executor, because the load itself runs later on
     * an IO thread. A failed load delivers null to the callback. With a null callback the font is
     * loaded and then dropped.
     */
    public synchronized void loadTypefaceAsync(final Context context, final String fontName, final FontCallback callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            Typeface typeface = getTypeface(context, fontName);
            // Posting moves the callback onto the main thread, so the callback may touch views.
            if (callback != null)
                MainThreadHandler.getInstance().post(new TypefaceDelivery(this, callback, typeface));
        });
    }
}
