package app.emoji;

/**
 * Writes an emoji's text as its code points for log lines, e.g. "U+1F600 U+FE0F".
 */
public class UnicodeFormatter {

    public static String format(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append("U+").append(Integer.toHexString(codePoint).toUpperCase());
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }
}
