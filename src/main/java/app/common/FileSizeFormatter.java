/*
 * Turns byte counts into short strings with binary units (1024 steps, B up to EB), keeping at most
 * two truncated decimals, with the platform formatter as a fallback.
 */
package app.common;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeFormatter {

    public static String formatBytes(long size) {
        // Negative sizes are clamped, so -5 prints "0 B".
        if (size < 0) {
            size = 0L;
        }

        if (size < 1024L) {
            return size + " B";
        }
        if (size < 1048576L) {
            return formatWithUnit(size, 1024L, " KB");
        }
        if (size < 1073741824L) {
            return formatWithUnit(size, 1048576L, " MB");
        }
        if (size < 1099511627776L) {
            return formatWithUnit(size, 1073741824L, " GB");
        }
        if (size < 1125899906842624L) {
            return formatWithUnit(size, 1099511627776L, " TB");
        }
        if (size < 1152921504606846976L) {
            return formatWithUnit(size, 1125899906842624L, " PB");
        }
        return formatWithUnit(size, 1152921504606846976L, " EB");
    }

    private static String formatWithUnit(long size, long ratio, String unit) {
        // Integer part and remainder per unit: 1536 with ratio 1024 gives sv 1 and ys 512, so 0.5
        // is cut to two decimals and printed as "1.50 KB"; an exact multiple such as 2048 has no
        // remainder and prints "2 KB". String.format uses the default locale for the decimal
        // separator.
        long sv = size / ratio;
        long ys = size % ratio;
        if (ys > 0) {
            // 小数部分截断到两位
            float yv = ys * 1F / ratio;
            yv = (long) (yv * 100F) / 100F;
            String fv = String.format("%.2f", (sv + yv));
            return fv + unit;
        } else {
            return sv + unit;
        }
    }

    public static String formatSize(Context context, long size) {
        try {
            return formatBytes(size);
        } catch (Exception e) {
            // Only reached if formatBytes throws; the platform formatter then formats the same
            // value.
            return Formatter.formatFileSize(context, size);
        }
    }
}
