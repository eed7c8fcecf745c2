/*
 * Draws the colour given to setColor as a filled circle, centred in the area inside the padding
 * and as wide as that area's shorter side. The view's background is drawn first by the superclass,
 * so the disc sits over it.
 */
package com.prisario.richeditorlibrary.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the picked colour as a disc inside the view's padding, over its background.
 */
public class ColorPreviewView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public ColorPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout, or when the padding takes all the space.
        if (w <= 0 || h <= 0) {
            return;
        }
        paint.setColor(color);
        // In a 100 x 60 view with 10 px padding on every side, w is 80 and h is 40, so the circle
        // is centred at (50, 30) with radius 20.
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, paint);
    }
}
