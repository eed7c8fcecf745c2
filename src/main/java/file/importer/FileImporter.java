/*
 * Copies a document picked by URI into the app's files directory and describes the copy as a
 * FileEntity. copyFile resolves the display name through UriUtils, refuses files over 25 MB, picks
 * a free name, checks that the name stays inside the directory, then streams the bytes. Every
 * failure shows a toast and yields null. copyFileAsync runs copyFile on the IO executor and posts
 * the result, null included, to the main thread.
 */
package file.importer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.util.Consumer;

import com.prisario.richeditorlibrary.editor.entity.FileEntity;
import com.task.notes.R;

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

@SuppressLint("Range")
public class FileImporter {
    public static FileEntity copyFile(Context context, Uri uri) {
        InputStream fis = null;
        FileOutputStream fos = null;
        Cursor returnCursor = null;
        try {
            File outFile;
            String fileName = UriUtils.getFileName(context, uri);
            if (fileName == null) {
                throw new IllegalStateException();
            }

            // 使用Cursor获取文件信息，包括文件大小
            returnCursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            // When the provider gives no size row, the limit check is skipped and the copy goes
            // ahead.
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                long fileSize = returnCursor.getLong(sizeIndex);

                // 检查文件是否大于最大限制（25MB）
                final int maxFileSize = 25 * 1024 * 1024; // 25 MB
                if (fileSize > maxFileSize) {
                    // 文件太大，不允许选择
                    ToastUtils.show(context, R.string.file_size_limit_tips);
                    // 返回null，资源在finally中释放
                    return null;
                }
            }

            outFile = new File(AppStorage.getFilesDir(), fileName);
            // An earlier import with the same name keeps its file; this one gets a numbered name.
            int copyIndex = 1;
            while (outFile.exists()) {
                // For "a.pdf" the tries are "a.pdf", then "1_a.pdf", then "2_a.pdf", and so on.
                outFile = new File(AppStorage.getFilesDir(), copyIndex++ + "_" + fileName);
            }
            // A name whose canonical path resolves outside the files directory, for example
            // through ".." segments, throws and so returns null.
            if (!isInsideDir(new File(AppStorage.getFilesDir(), "."), outFile)) {
                throw new IllegalStateException();
            }
            fis = context.getContentResolver().openInputStream(uri);

            FileUtils.createFile(outFile.getAbsolutePath(), true);
            //文件复制
            fos = new FileOutputStream(outFile);
            long size = IoUtils.copy(fis, fos);

            if (Logger2.DEBUG) {
                Log.i("myout", "copyFile from :" + uri + " to:" + outFile.getAbsolutePath());
            }

            // The entity keeps the provider's name, not the numbered one, together with the byte
            // count returned by the copy.
            return new FileEntity(outFile.getAbsolutePath(), fileName, size);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, R.string.failed);
            return null;
        } finally {
            IoUtils.close(returnCursor);
            IoUtils.close(fis);
            IoUtils.close(fos);
        }
    }

    private static boolean isInsideDir(File dir, File file) throws java.io.IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "files2" from matching the prefix
        // "files".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public static void copyFileAsync(final Context context, final Uri uri, final Consumer<FileEntity> callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            final FileEntity fileEntity = copyFile(context, uri);
            if (callback != null) {
                MainThreadHandler.getInstance().post(() -> callback.accept(fileEntity));
            }
        });
    }
}
