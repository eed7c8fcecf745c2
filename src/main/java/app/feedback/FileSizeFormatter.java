/*
 * Formats a byte count with Android's file-size formatter and upper-cases the result, so a unit
 * such as "kB" shows as "KB"; a null result passes through unchanged.
 */
package app.feedback;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeFormatter {
    // 格式化文件大小，返回大写的字符串
    public static String formatSize(Context context, long sizeInBytes) {
        String s = Formatter.formatFileSize(context, sizeInBytes);
        if (s != null) {
            return s.toUpperCase();
        } else {
            return s;
        }
    }
}
