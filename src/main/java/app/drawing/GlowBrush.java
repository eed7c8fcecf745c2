/*
 * Line brush that draws a blurred, wider halo in the chosen color under a white core line. The
 * halo is 12dp wider than the core. draw paints the halo first, then the core through
 * LineBrush.draw, so the core sits on top.
 */
package app.drawing;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import utils.DensityUtils;

//发光画笔
public class GlowBrush extends LineBrush {
    private Paint glowPaint;
    private float extraWidth;

    public GlowBrush(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setAntiAlias(true);
        glowPaint.setDither(true);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStyle(Paint.Style.STROKE);
        extraWidth = DensityUtils.dpToPx(context, 12f);
        glowPaint.setMaskFilter(new BlurMaskFilter(DensityUtils.dpToPx(context, 10f), BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void draw(Canvas canvas) {
        // Follows LineBrush.draw: a single point right after touch-down, otherwise the path if it
        // is non-empty.
        if(justDown){
            canvas.drawPoint(startX, startY, glowPaint);
        }else if(!path.isEmpty()){
            canvas.drawPath(path, glowPaint);
        }
        super.draw(canvas);
    }

    @Override
    public void setColor(int color) {
        glowPaint.setColor(color);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        glowPaint.setStrokeWidth(width + extraWidth);
    }
}
