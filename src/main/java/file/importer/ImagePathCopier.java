/*
 * Copies image files given by path into the app's images directory under time-based names,
 * choosing .gif or .jpg from the first three bytes. copyImagePath does the work on the calling
 * thread. The single and list variants run it on the IO executor and hand results back through a
 * callback, normally on the main thread. A failed copy comes back as null for a single path and is
 * left out of a list result.
 */
package file.importer;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.task.notes.R;

import app.common.CollectionUtils;
import util.FileUtils;
import app.common.IoUtils;
import app.util.Logger2;
import app.executor.MainThreadHandler;
import utils.ToastUtils;

import app.common.AppStorage;
import app.executor.ThreadPools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePathCopier {
    /**
     * Copies the file into the image dir as <millis>.gif or <millis>.jpg, or <n>_<millis>.jpg when
     * that name is taken. It returns the new path, or null on any failure.
     */
    public static String copyImagePath(final String path) {
        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(path);
            String fileName;
            byte[] tag = new byte[3];
            // The header bytes are read before the name is chosen and written back first, so the
            // copy keeps the full content. A file shorter than three bytes leaves the rest of tag
            // at zero and gets .jpg. An empty file makes read return -1, the write then throws,
            // and the result is null.
            int num = fis.read(tag);
            // "GIF" header
            if (tag[0] == 0x47 && tag[1] == 0x49 && tag[2] == 0x46) {
                fileName = System.currentTimeMillis() + ".gif";
            } else {
                fileName = System.currentTimeMillis() + ".jpg";
            }
            File outFile = new File(AppStorage.getImagesDir(), fileName);
            for (int i = 1; outFile.exists(); i++) {
                outFile = new File(AppStorage.getImagesDir(), i + "_" + fileName);
            }
            //文件复制
            FileUtils.createFile(outFile.getAbsolutePath(), true);
            fos = new FileOutputStream(outFile);
            fos.write(tag, 0, num);
            IoUtils.copy(fis, fos);
            if (Logger2.DEBUG) {
                Log.e("myout", "copyPicture from :" + path + " to:" + outFile.getAbsolutePath());
            }
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.close(fis);
            IoUtils.close(fos);
        }
    }

    public static void copyImagePathAsync(final Context context, final String path, boolean noThread, final Consumer<String> callback) {
        // A null path shows a toast and returns without calling the callback.
        if (null == path) {
            ToastUtils.show(context, R.string.toast_no_image);
            return;
        }
        ThreadPools.getIoExecutor().execute(() -> {
            final String copyPath = copyImagePath(path);
            if (callback != null) {
                // With noThread set, the callback runs on the IO thread that did the copy instead
                // of on the main thread.
                if (noThread) {
                    callback.accept(copyPath);
                } else {
                    MainThreadHandler.getInstance().post(() -> callback.accept(copyPath));
                }
            }
        });
    }

    public static void copyImagePathsAsync(final Context context, final List<String> paths, final Consumer<List<String>> callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            List<String> newPaths = new ArrayList<>();
            if (CollectionUtils.size(paths) > 0) {
                for (String imagePath : paths) {
                    String copyPath = copyImagePath(imagePath);
                    if (copyPath != null) {
                        newPaths.add(copyPath);
                    }
                }
            }
            // The toast fires when nothing was copied, including a null or empty input list; the
            // callback still gets the empty list.
            if (newPaths.isEmpty()) {
                ToastUtils.show(context, R.string.toast_no_image);
            }
            if (callback != null) {
                MainThreadHandler.getInstance().post(() -> callback.accept(newPaths));
            }
        });
    }
}
