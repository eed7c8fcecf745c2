package com.prisario.richeditorlibrary.editor.span;

import android.text.style.AbsoluteSizeSpan;

/**
 * Text size in pixels. RichEditText.setFontSize converts sp to pixels before creating it.
 */
public class FontSizeSpan extends AbsoluteSizeSpan implements IValueStyleSpan {

    public FontSizeSpan(int size) {
        super(size);
    }

    @Override
    public boolean isValid() {
        return getSize() > 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FontSizeSpan && ((FontSizeSpan) o).getSize() == getSize();
    }

    @Override
    public int hashCode() {
        return getSize();
    }
}
