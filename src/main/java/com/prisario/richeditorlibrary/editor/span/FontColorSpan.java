/*
 * Text colour as an editor value style. Equality and hash depend only on the colour, so two spans
 * of 0xFFFF0000 count as one value.
 */
package com.prisario.richeditorlibrary.editor.span;

import android.text.style.ForegroundColorSpan;

/**
 * Text colour. Colour 0 means "no colour" and is not valid.
 */
public class FontColorSpan extends ForegroundColorSpan implements IValueStyleSpan {

    public FontColorSpan(int color) {
        super(color);
    }

    @Override
    public boolean isValid() {
        return getForegroundColor() != 0;
    }

    @Override
    public boolean equals(Object o) {
        // Only another FontColorSpan matches. A CheckedColorSpan of the same colour is not equal.
        return o instanceof FontColorSpan && ((FontColorSpan) o).getForegroundColor() == getForegroundColor();
    }

    @Override
    public int hashCode() {
        return getForegroundColor();
    }
}
