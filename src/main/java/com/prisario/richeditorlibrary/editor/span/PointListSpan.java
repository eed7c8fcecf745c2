/*
 * Bullet marker of a list line, sized and drawn the same way as the numbered marker.
 */
package com.prisario.richeditorlibrary.editor.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.prisario.richeditorlibrary.editor.ListType;

/**
 * Covers the marker "•" of a bulleted line. It draws the bullet followed by a space's width.
 */
public class PointListSpan extends ReplacementSpan implements ITextListSpan {

    @Override
    public ListType getTextListType() {
        return ListType.POINT;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Copies the paint's own font metrics, so the marker neither raises nor lowers the
            // line height.
            paint.getFontMetricsInt(fm);
        }
        // Covered text plus one space, rounded. A bullet of 7.6 px and a space of 4.3 px reserve
        // 12 px.
        return Math.round(paint.measureText(text, start, end) + paint.measureText(" "));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Draws only the covered characters at baseline y. The space added in getSize stays blank.
        canvas.drawText(text, start, end, x, y, paint);
    }
}
