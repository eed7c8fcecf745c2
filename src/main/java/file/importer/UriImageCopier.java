/*
 * Copies images from content URIs into the app's images directory, naming each copy by the current
 * time with .gif or .jpg taken from its first three bytes. copyImageUri does the copy on the
 * calling thread and returns the new path, or null on any exception. copyImageUriAsync and
 * copyImageUrisAsync run it on the IO executor and deliver results through a callback, by default
 * posted to the main thread.
 */
package file.importer;

import android.content.Context;
import android.net.Uri;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UriImageCopier {

    public static String copyImageUri(Context context, Uri uri) {
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = context.getContentResolver().openInputStream(uri);
            String fileName;
            byte[] tag = new byte[3];
            // The bytes used for the type check are written out ahead of the rest of the stream,
            // so nothing is lost. A stream with fewer than three bytes writes only what was read.
            int num = fis.read(tag);
            // "GIF" header
            if (tag[0] == 0x47 && tag[1] == 0x49 && tag[2] == 0x46) {
                fileName = System.currentTimeMillis() + ".gif";
            } else {
                fileName = System.currentTimeMillis() + ".jpg";
            }
            File outFile = new File(AppStorage.getImagesDir(), fileName);
            // Copies made in the same millisecond get a number ahead, so none overwrites another.
            for (int i = 1; outFile.exists(); i++) {
                outFile = new File(AppStorage.getImagesDir(), i + "_" + fileName);
            }
            //文件复制
            FileUtils.createFile(outFile.getAbsolutePath(), true);
            fos = new FileOutputStream(outFile);
            fos.write(tag, 0, num);
            IoUtils.copy(fis, fos);
            if (Logger2.DEBUG) {
                Log.e("myout", "copyImage from :" + uri.toString() + " to:" + outFile.getAbsolutePath());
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

    public static void copyImageUriAsync(final Context context, final Uri uri, boolean noThread, final Consumer<String> callback) {
        Logger2.log("myout", "uri = " + uri);
        // The URI is logged before the null check; a null URI shows a toast and never reaches the
        // callback.
        if (null == uri) {
            ToastUtils.show(context, R.string.toast_no_image);
            return;
        }
        ThreadPools.getIoExecutor().execute(() -> {
            final String path = copyImageUri(context, uri);
            if (callback != null) {
                // When noThread is set, the callback runs on the IO worker, so it must not touch
                // views.
                if (noThread) {
                    callback.accept(path);
                } else {
                    MainThreadHandler.getInstance().post(() -> callback.accept(path));
                }
            }
        });
    }

    public static void copyImageUrisAsync(final Context context, final List<Uri> uris, final Consumer<List<String>> callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            List<String> newPaths = new ArrayList<>();
            // Failed URIs are skipped, so the result can be shorter than the input; the successes
            // keep their input order.
            if (CollectionUtils.size(uris) > 0) {
                for (Uri uri : uris) {
                    String copyPath = copyImageUri(context, uri);
                    if (copyPath != null) {
                        newPaths.add(copyPath);
                    }
                }
            }
            // An empty result, from failures or from no input, shows the no-image toast, and the
            // callback still receives the empty list.
            if (newPaths.isEmpty()) {
                ToastUtils.show(context, R.string.toast_no_image);
            }
            if (callback != null) {
                MainThreadHandler.getInstance().post(() -> callback.accept(newPaths));
            }
        });
    }
}
