package com.prisario.richeditorlibrary.editor.span;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Greys a ticked checklist item. On screen the current text colour is drawn at 40% alpha, so it
 * fits light and dark text; a widget's RemoteViews, which only carry the colour, get plain grey.
 */
public class CheckedColorSpan extends ForegroundColorSpan implements ICheckedSpan {

    public CheckedColorSpan() {
        super(0xFF9E9E9E);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor((ds.getColor() & 0x00FFFFFF) | 0x66000000);
    }
}
