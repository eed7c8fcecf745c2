/*
 * Reads and writes doodle and sticker bitmaps and captures views into bitmaps. The sticker load
 * and save run on the ThreadPools IO executor, and their callbacks are posted back with
 * runOnUiThread, so callers must pass a live Activity. Doodle snapshots live in AppStorage's
 * doodle cache folder, named by getDoodlePath and removed as a whole by clearDoodleCache.
 * saveViewToFile and saveViewToStream do their work on the calling thread.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.util.Consumer;

import com.prisario.richeditorlibrary.view.sticker.StickerView;

import app.executor.ThreadPools;
import util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileTypeUtils {

    public static void clearDoodleCache() {
        ThreadPools.getIoExecutor().execute(() -> {
            try {
                // Deletes the whole cache folder; it is recreated the next time
                // AppStorage.getDoodleCacheDir is called, for example from getDoodlePath.
                FileUtils.delete(new File(AppStorage.getDoodleCacheDir()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void loadDoodleBitmap(Activity activity, StickerView stickerView, String path, Consumer<Bitmap> load) {
        ThreadPools.getIoExecutor().execute(() -> {
            // The decode runs on the IO thread; when load is null the bitmap is still loaded but
            // nobody receives it.
            Bitmap bitmap = stickerView.loadBitmap(new File(path));
            if (load != null) {
                activity.runOnUiThread(() -> load.accept(bitmap));
            }
        });
    }

    /**
     * Saves the stickers as a PNG image at path off the main thread, then hands the bitmap to the
     * callback on the UI thread (null when the file could not be written).
     */
    public static void saveStickerImage(Activity activity, StickerView stickerView, String path, Consumer<Bitmap> callback) {
        // The sticker bitmap is rendered on the calling thread before the hand-off, so the view is
        // read where it lives and only compression and disk writes run on the IO thread.
        Bitmap bitmap = stickerView.createBitmap();
        ThreadPools.getIoExecutor().execute(() -> {
            boolean saved = false;
            OutputStream outputStream = null;
            try {
                FileUtils.prepareFile(path, true);
                outputStream = new FileOutputStream(path);
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(outputStream);
            }
            // A failed prepare, open or compress leaves saved false, so the callback gets null
            // instead of a bitmap that was never written.
            Bitmap result = saved ? bitmap : null;
            if (callback != null) {
                activity.runOnUiThread(() -> callback.accept(result));
            }
        });
    }

    /**
     * 获取画板路径
     *
     * @param notePath 笔记路径
     * @param index    序号
     * @return 画板路径
     */
    @SuppressLint("DefaultLocale")
    public static String getDoodlePath(String notePath, int index) {
        String indexStr;
        try {
            // Zero-pads to three digits so snapshot names line up: index 7 gives "007", while 1234
            // stays "1234"; the result is then appended to the note path after a "-".
            indexStr = String.format("%03d", index);
        } catch (Exception e) {
            indexStr = "" + index;
        }
        return AppStorage.getDoodleCacheDir() + notePath + "-" + indexStr;
    }

    public static Bitmap captureView(View view, @ColorInt int backgroundColor) {
        // Uses the view's current size, so the view must already be laid out; a zero width or
        // height makes Bitmap.createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling first gives transparent parts of the view a solid background in the captured
        // image.
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }

    public static boolean isDoodleFile(String path) {
        // Matches by suffix only, so "a_draw" and "a_draw.jpg" both count while a null path does
        // not.
        return path != null && (path.endsWith("_draw.jpg") || path.endsWith("_draw"));
    }

    public static void saveViewToStream(View view, @ColorInt int backgroundColor, Bitmap.CompressFormat compressFormat, int quality, OutputStream outputStream) {
        Bitmap bitmap = null;
        try {
            bitmap = captureView(view, backgroundColor);
            bitmap.compress(compressFormat, quality, outputStream);
        } finally {
            // The captured bitmap is recycled in finally, so it never outlives this call, even
            // when compress throws.
            BitmapUtils.recycleBitmap(bitmap);
        }
    }

    /**
     * 保存 View 到文件 BITMAP 文件
     */
    public static void saveViewToFile(View view, @ColorInt int backgroundColor, Bitmap.CompressFormat format, int quality, String path) throws FileNotFoundException {
        FileOutputStream outputStream = null;
        try {
            FileUtils.prepareFile(path, true);
            outputStream = new FileOutputStream(path);
            saveViewToStream(view, backgroundColor, format, quality, outputStream);
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }
}
