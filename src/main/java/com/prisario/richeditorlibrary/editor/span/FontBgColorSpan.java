package com.prisario.richeditorlibrary.editor.span;

import android.text.style.BackgroundColorSpan;

/**
 * Text background colour. Colour 0 (transparent, the "clear" item of the colour dialog) is not
 * valid.
 */
public class FontBgColorSpan extends BackgroundColorSpan implements IValueStyleSpan {

    public FontBgColorSpan(int color) {
        super(color);
    }

    @Override
    public boolean isValid() {
        return getBackgroundColor() != 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FontBgColorSpan && ((FontBgColorSpan) o).getBackgroundColor() == getBackgroundColor();
    }

    @Override
    public int hashCode() {
        return getBackgroundColor();
    }
}
