package com.prisario.richeditorlibrary.editor.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks text with one of the four title styles of the title panel: 0 title, 1 headline,
 * 2 subtitle, 3 subtitle 1. It draws nothing itself; RichEditorController.applyHeadline sets the
 * bold and size spans that go with the style, and this span tells the panel which one is on.
 */
public class HeadlineSpan extends CharacterStyle implements IValueStyleSpan {

    private static final int[] FONT_SIZES = {24, 20, 18, 16};
    private static final boolean[] BOLD = {true, true, true, false};

    private final int style;

    public HeadlineSpan(int style) {
        this.style = style;
    }

    public static boolean isValid(int style) {
        return style >= 0 && style < FONT_SIZES.length;
    }

    public static boolean isBold(int style) {
        return isValid(style) && BOLD[style];
    }

    /**
     * Size in sp of the style, or 0 (the default text size) for an invalid one.
     */
    public static int getFontSize(int style) {
        return isValid(style) ? FONT_SIZES[style] : 0;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public boolean isValid() {
        return isValid(style);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeadlineSpan && ((HeadlineSpan) o).style == style;
    }

    @Override
    public int hashCode() {
        return style;
    }
}
