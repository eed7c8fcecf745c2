/*
 * Draws a stroked circle inset by half the stroke width so the whole ring fits inside the bounds,
 * with the gradient shader rebuilt whenever the bounds change.
 */
package app.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

/**
 * Stroked circle whose shader is a sweep gradient between two colors derived from color through
 * ColorUtils.setAlphaComponent.
 */
public class RingDrawable extends Drawable {

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    private final Paint paint = new Paint(1);
    private int color;

    public RingDrawable(int strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        color = Color.WHITE;
    }

    /**
     * Only takes effect when the shader is rebuilt at the next bounds change; calling it after the
     * bounds are set leaves the ring's color unchanged until then.
     */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                Math.min(bounds.width(), bounds.height()) / 2f - paint.getStrokeWidth() / 2f, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The sweep runs from alpha 0 to alpha 204 of 255 in the same color around the center.
        int color = ColorUtils.setAlphaComponent(this.color, 0);
        int color2 = ColorUtils.setAlphaComponent(this.color, 204);
        paint.setShader(new SweepGradient(bounds.centerX(), bounds.centerY(), color, color2));
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
