package file.importer;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import app.util.DbUtils;
import util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class UriUtils {
    /**
     * Tries the file path, then DISPLAY_NAME, then the last path segment. It returns null on an
     * exception or when there is no last segment.
     */
    public static String getFileName(Context context, Uri uri) {
        String fileName = null;
        Cursor cursor = null;
        try {
            // check uri format
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                fileName = FileUtils.getFileName(uri.getPath(), true);
                if (!TextUtils.isEmpty(fileName)) {
                    return fileName;
                }
            }

            // Query the content provider for the display name
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider has no DISPLAY_NAME column.
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index != -1) {
                    fileName = cursor.getString(index);
                    if (!TextUtils.isEmpty(fileName)) {
                        return fileName;
                    }
                }
            }

            // Fallback method
            String path = uri.getLastPathSegment();
            if (path != null) {
                if (path.contains("/")) {
                    // A segment holding a path keeps only its file name from
                    // FileUtils.getFileName.
                    return FileUtils.getFileName(path, true);
                } else if (path.contains(":")) {
                    int idx = path.lastIndexOf(":");
                    if (idx != -1) {
                        // Keeps the text after the last colon, so "image:42" gives "42".
                        return path.substring(idx + 1);
                    }
                }
            }
            // Reached when the segment is null or has neither character. It can return null.
            return uri.getLastPathSegment(); // fallback to last segment

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.close(cursor);
        }

        return null;
    }


    /**
     * Always null below Android 13 or for a null intent. The data URI is preferred over the first
     * clip item.
     */
    public static Uri getUri(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || intent == null) {
            return null;
        }

        // If this is a single item, the uri will be in the data field of the intent
        Uri uri = intent.getData();
        if (uri != null) {
            return uri;
        }

        // If this is one or more items, the Uri(s) will be in a ClipData
        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null) {
                return item.getUri();
            }
        }

        return null;
    }

    /**
     * Same version and null gate as getUri, but it returns an empty list rather than null.
     */
    public static List<Uri> getUris(Intent intent) {
        List<Uri> listUris = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || intent == null) {
            return listUris;
        }

        // If this is a single item, the uri will be in the data field of the intent
        Uri uri = intent.getData();
        if (uri != null) {
            listUris.add(uri);
        }

        // If this is one or more items, the Uri(s) will be in a ClipData
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                // The data URI stays first. Clip URIs are appended in order, and ones already
                // present are skipped.
                if (item != null && item.getUri() != null && !listUris.contains(item.getUri())) {
                    listUris.add(item.getUri());
                }
            }
        }
        return listUris;
    }
}
