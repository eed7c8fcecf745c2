/*
 * Path-based brush: each move edits one Path according to the shape, and draw strokes it with the
 * paint. Curves append smoothed quadratic segments. Line, oval and rect instead replace the path
 * with a single figure from the start point to the current point.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.ViewConfiguration;

public class LineBrush extends Brush {
    protected Path path;
    private final float touchSlop;
    private RectF bounds;

    public LineBrush(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bounds = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        if(justDown){
            canvas.drawPoint(startX, startY, paint);
        }else {
            if(!path.isEmpty()) {
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public boolean startStroke(float x, float y) {
        super.startStroke(x, y);
        path.reset();
        path.moveTo(x, y);
        // Returning true makes DrawingBoard record even a tap, which draw shows as a single point.
        return true;
    }

    protected boolean moveCurve(float x, float y, float dx, float dy) {
        // A move shorter than the system touch slop on both axes is rejected, so Brush keeps the
        // old last point and the gap keeps growing.
        if (Math.abs(dx) >= touchSlop || Math.abs(dy) >= touchSlop) {
            // The control point is the previous sample and the end point is the midpoint to the
            // new one, which joins segments smoothly. For example, last (0,0) and new (20,10) end
            // at (10,5).
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            return true;
        }
        return false;
    }

    protected boolean moveLine(float x, float y) {
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(x, y);
        return  true;
    }

    protected boolean moveOval(float x, float y){
        path.reset();
        bounds = BrushUtils.rectFromPoints(bounds,startX, startY, x, y);
        path.addOval(bounds, Path.Direction.CW);
        return true;
    }

    protected boolean moveRect(float x, float y) {
        path.reset();
        bounds = BrushUtils.rectFromPoints(bounds, startX, startY, x, y);
        path.addRect(bounds, Path.Direction.CW);
        return true;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setWidth(int width) {
        paint.setStrokeWidth(width);
    }
}
