/*
 * Saves an image to shared storage through MediaStore. openOutputStream inserts the media row and
 * returns a stream to write to. The caller then finishes with updateSize or backs out with delete,
 * and both close the stream first. Below Android Q the bytes go straight to the file path; from Q
 * on they go through the content resolver.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PictureWriter {
    private Uri uri;
    private OutputStream outputStream;
    private String path;

    public void delete(Context context) {
        IoUtils.closeQuietly(outputStream);
        if (uri != null) {
            // Removing the row discards the partly written entry.
            context.getContentResolver().delete(uri, null, null);
        }
    }

    public void updateSize(Context context) {
        IoUtils.closeQuietly(outputStream);
        if (uri != null) {
            // The size recorded in the row is read from the file at the saved path.
            long length = new File(path).length();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_size", length);
            context.getContentResolver().update(uri,contentValues, null, null);
        }
    }

    public Uri getUri() {
        return uri;
    }

    public OutputStream openOutputStream( Context context, String title, String path,
                                          String mimeType) throws FileNotFoundException {
        this.path = path;
        uri = insertImage( context,  title,  path, mimeType);

        if (uri == null) {
            // A failed insertion throws here, before any stream is opened.
            throw new RuntimeException("Failed to insert Picture into MediaStore.");
        }


        // 获取用于写入数据流的输出流

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Q the row only records the path in DATA, so the file itself is created and
            // written directly.
            FileUtils.createFile(path, true);
            outputStream = new FileOutputStream(path);
        } else {
            outputStream = context.getContentResolver().openOutputStream(uri);
        }

        if (outputStream == null) {
            throw new RuntimeException("Failed to open OutputStream.");
        }

        return outputStream;
    }

    public static Uri insertImage( Context context, String title,String path,String mimeType) {
        long now = System.currentTimeMillis();


        // 向 MediaStore 中插入该图片
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            values.put(MediaStore.Images.Media.DATA, path);
        }else{
            // From Q on, the location is given as a relative directory plus a display name taken
            // from the path.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, FileUtils.getRelativePath(path));
            values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        }

        values.put(MediaStore.Images.Media.SIZE, 1024);
        values.put(MediaStore.Images.Media.MIME_TYPE,mimeType);
        // MediaStore dates are in seconds, so a time of 12,345 ms is stored as 12.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
