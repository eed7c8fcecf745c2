package com.prisario.richeditorlibrary.editor;

import android.text.SpannableStringBuilder;

import com.prisario.richeditorlibrary.editor.span.IParagraphSpan;

/**
 * Text helpers for the note previews built from stored entities.
 */
public class EditorTextUtils {

    /**
     * A styled copy of [start, end), clamped to the text. Never returns null.
     */
    public static CharSequence substring(CharSequence text, int start, int end) {
        if (text == null) {
            return "";
        }
        return ImageGridStyle.copyMiddle(text, start, end);
    }

    /**
     * The line that starts at from, without its newline, or null when from is at or past the end.
     * Example: "ab\ncd" gives "ab" for 0, "cd" for 3 and null for 5.
     */
    public static CharSequence nextLine(SpannableStringBuilder text, int from) {
        if (text == null || from < 0 || from >= text.length()) {
            return null;
        }
        int end = from;
        while (end < text.length() && text.charAt(end) != '\n') {
            end++;
        }
        return text.subSequence(from, end);
    }

    /**
     * A line for a one-line preview: tabs become spaces and, with trim set, the whitespace at
     * both ends is removed. Spans are kept.
     */
    public static CharSequence normalizeLine(CharSequence line, boolean trim) {
        if (line == null) {
            return "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(line);
        for (int i = 0; i < ssb.length(); i++) {
            if (ssb.charAt(i) == '\t') {
                ssb.replace(i, i + 1, " ");
            }
        }
        if (trim) {
            int end = ssb.length();
            while (end > 0 && Character.isWhitespace(ssb.charAt(end - 1))) {
                end--;
            }
            ssb.delete(end, ssb.length());
            int start = 0;
            while (start < ssb.length() && Character.isWhitespace(ssb.charAt(start))) {
                start++;
            }
            ssb.delete(0, start);
        }
        return ssb;
    }

    /**
     * A checklist item carries no paragraph style (see RichEditorHelper.toTextCheck), so alignment
     * and indent spans are removed from its preview text unless keepParagraph is set.
     */
    public static void applyCheckStyle(SpannableStringBuilder text, boolean keepParagraph) {
        if (text != null && !keepParagraph) {
            SpanUtils.removeAllSpans(text, IParagraphSpan.class);
        }
    }
}
