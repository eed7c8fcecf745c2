/*
 * Measures the line height of text as the descent minus the ascent of a Paint's font metrics.
 */
package app.common;

import android.graphics.Paint;

public class TextMeasure {


    public static int measureTextHeight(float textSize) {
        Paint mPaint = new Paint();
        mPaint.setTextSize(textSize);
        return getFontHeight(mPaint);
    }

    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = new Paint.FontMetrics();
        return computeFontHeight(paint, fm);
    }

    public static int computeFontHeight(Paint paint, Paint.FontMetrics fm) {
        paint.getFontMetrics(fm);
        // Ascent is negative, so the subtraction adds both parts: an ascent of -27.8 and a descent
        // of 7.3 give 35.1, which is truncated to 35.
        return (int) (fm.descent - fm.ascent);
    }


}
