/*
 * Null-tolerant string helpers: null counts as empty and blank, has length 0 and equals only null,
 * and parseInt returns a default instead of throwing. The alias methods forward unchanged.
 */
package utils;

import android.text.TextUtils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    /**
     * Empty or only whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        // trim removes only characters up to U+0020, so spaces and tabs count as blank but a
        // non-breaking space does not.
        return text == null || text.toString().trim().isEmpty();
    }

    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Both null, or equal.
     */
    public static boolean isEqual(Object a, Object b) {
        // The outcome rests on a's equals, so the string "1" and the integer 1 are not equal.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " give 42; "4.2", "" and "9999999999" all throw
            // NumberFormatException and give the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }
}
