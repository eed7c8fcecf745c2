package com.prisario.richeditorlibrary.editor.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents every line of a paragraph by width pixels, which is count times the editor's char
 * width. It is no ParcelableSpan, so SpanUtils.convertLegacySpans leaves it alone.
 */
public class IndentSpan implements LeadingMarginSpan, IParagraphSpan {

    private final int indentCount;
    private final int width;

    public IndentSpan(int indentCount, int width) {
        this.indentCount = indentCount;
        this.width = width;
    }

    public int getIndentCount() {
        return indentCount;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return width;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
    }

    @Override
    public IParagraphSpan duplicate() {
        return new IndentSpan(indentCount, width);
    }
}
