package com.prisario.richeditorlibrary.editor;

import android.text.SpannableStringBuilder;

/**
 * Copies a range of editor text, with its spans, for splitting one text row into several rows
 * around a media group or a new line. Each result is a new SpannableStringBuilder, so callers can
 * renumber lists in it and serialize it.
 */
public class ImageGridStyle {

    /**
     * The range as it is, e.g. the text before the cursor.
     */
    public static CharSequence copyPrefix(CharSequence text, int start, int end) {
        return copyMiddle(text, start, end);
    }

    /**
     * The range as it is, e.g. the cursor's line without its newline.
     */
    public static CharSequence copyMiddle(CharSequence text, int start, int end) {
        int len = text.length();
        start = Math.max(0, Math.min(start, len));
        end = Math.max(start, Math.min(end, len));
        return new SpannableStringBuilder(text, start, end);
    }

    /**
     * The lines above a split point: one trailing newline is dropped, because the rows themselves
     * now separate the text. Example: "ab\ncd\n" with [0, 6) gives "ab\ncd".
     */
    public static CharSequence copyHead(CharSequence text, int start, int end) {
        SpannableStringBuilder ssb = (SpannableStringBuilder) copyMiddle(text, start, end);
        int len = ssb.length();
        if (len > 0 && ssb.charAt(len - 1) == '\n') {
            ssb.delete(len - 1, len);
        }
        return ssb;
    }

    /**
     * The lines below a split point: one leading newline is dropped. Example: "\ncd" gives "cd".
     */
    public static CharSequence copyTail(CharSequence text, int start, int end) {
        SpannableStringBuilder ssb = (SpannableStringBuilder) copyMiddle(text, start, end);
        if (ssb.length() > 0 && ssb.charAt(0) == '\n') {
            ssb.delete(0, 1);
        }
        return ssb;
    }
}
