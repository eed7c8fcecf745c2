package com.prisario.richeditorlibrary.editor.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Search hit highlight. No BackgroundColorSpan, so SpanUtils.convertLegacySpans does not turn it
 * into a stored background colour when text is pasted during a search.
 */
public class SearchBackgroundColorSpan extends CharacterStyle implements UpdateAppearance {

    private final int color;

    public SearchBackgroundColorSpan(int color) {
        this.color = color;
    }

    public int getBackgroundColor() {
        return color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = color;
    }
}
