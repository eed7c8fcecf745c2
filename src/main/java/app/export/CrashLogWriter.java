/*
 * Saves crash text as a dated .txt file under Documents/<package>/error/ in shared storage. Below
 * API 30 it writes the file directly through the file system. From API 30 it inserts a pending
 * MediaStore Files entry, streams the text into it, then clears the pending flag and the expiry.
 * Every throwable, checked ones included, is rethrown to the caller unchecked.
 */
package app.export;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.util.DateFormatter;
import util.FileUtils;
import app.common.IoUtils;
import app.util.Logger2;
import utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CrashLogWriter {

    public static void saveCrashLog(final Context context, final String content) {
        try {
            final String outDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + "/" + context.getPackageName() + "/error/";
            final long modifyDate = System.currentTimeMillis();
            // Names follow Crash_yyyy_MM_dd_HH_mm_ss, so two crashes within the same second map to
            // the same file name.
            final String displayName = "Crash_" + DateFormatter.format(modifyDate, "yyyy_MM_dd_HH_mm_ss");
            final File outFile = new File(outDir, displayName + ".txt");
            final String outPath = outFile.getAbsolutePath();

            // Before API 30 the path is created with ensureFile and written in place, and
            // MediaStore is not used.
            if (Build.VERSION.SDK_INT < 30) {
                FileUtils.ensureFile(outPath, true);
                IoUtils.writeString(content, outFile);
                return;
            }

            final ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.TITLE, displayName);
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, outFile.getName());
            String relativePath = FileUtils.getRelativePath(outPath);
            // If getRelativePath returns the path unchanged, no RELATIVE_PATH can be set, and the
            // method returns without writing anything.
            if (StringUtils.isEqual(outPath, relativePath)) {
                return;
            }
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.Files.FileColumns.SIZE, content.length());
            // MediaStore date columns are in seconds: 5,500 ms becomes 5,500 / 1000 = 5 s by
            // integer division.
            values.put(MediaStore.Files.FileColumns.DATE_ADDED, modifyDate / 1000);
            values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, modifyDate / 1000);
            // Sets the expiry one day ahead: 24*60*60 = 86,400 s. IS_PENDING 1 keeps the
            // entry pending until the write is done.
            values.put(MediaStore.Files.FileColumns.DATE_EXPIRES, modifyDate / 1000 + 24 * 60 * 60);
            values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);

            final ContentResolver resolver = context.getContentResolver();
            final Uri collectionUri = MediaStore.Files.getContentUri("external");
            final Uri uri = resolver.insert(collectionUri, values);
            // A null URI from insert means no entry was created, so the method returns quietly and
            // the crash text is not saved.
            if (uri == null) {
                return;
            }

            OutputStream outputStream = null;
            ByteArrayInputStream inputStream = null;
            try {
                outputStream = resolver.openOutputStream(uri);
                inputStream = new ByteArrayInputStream(content.getBytes());
                IoUtils.copy(inputStream, outputStream, null, null);
            } catch (IOException e) {
                Logger2.logError("IOUtil", e);
                // The IOException is logged and rethrown, so the update that clears the pending
                // flag is skipped and the entry stays pending with its expiry.
                throw e;
            } finally {
                // Both streams are closed whether or not the copy succeeded.
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
            }

            // Clears the pending flag and the expiry. This runs only when the copy succeeded.
            values.clear();
            values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
            values.putNull(MediaStore.Files.FileColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
        } catch (Throwable throwable) {
            // The original throwable, including an IOException from the copy, reaches the caller
            // unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
