package com.prisario.richeditorlibrary.editor.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image drawn centred on the text line, e.g. a checkbox icon in front of an item. The drawable
 * must have its bounds set.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int imageHeight = rect.height();
            // Grow the line evenly above and below when the image is taller than the text.
            int extra = Math.max(0, imageHeight - fontHeight) / 2;
            fm.ascent = pfm.ascent - extra;
            fm.descent = pfm.descent + extra;
            fm.top = Math.min(pfm.top, fm.ascent);
            fm.bottom = Math.max(pfm.bottom, fm.descent);
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centre of the text between ascent and descent, measured from the baseline y.
        int centerY = y + (fm.descent + fm.ascent) / 2;
        int transY = centerY - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
