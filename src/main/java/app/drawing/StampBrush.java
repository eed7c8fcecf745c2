/*
 * Paints by repeating a tinted bitmap stamp along the stroke. Freehand curves are stamped onto
 * targetCanvas as each move arrives. After setBitmap, that canvas backs the bitmap that draw
 * copies to the screen. Line, rect and oval moves instead rebuild a list of outline points, and
 * draw stamps along each segment between them. setColor tints the stamp bitmap in place, so
 * createStamp must return a mutable bitmap.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

//印章笔刷，即用图片组成的笔刷
public abstract class StampBrush extends Brush {

    /**
     * Distance in pixels between consecutive stamps along a segment; subclasses set it.
     */
    protected float spacing;
    private final Path path;
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    /**
     * Half the stroke width. stamp subtracts it from both coordinates, so a stamp scaled to width
     * × width, as PencilBrush sets it, is centred on the point.
     */
    protected float offset = 0;
    /**
     * Given in dp and converted to pixels in the constructor; it is the sampling step along an
     * oval outline.
     */
    private int stepSize = 5;
    private float[] position = new float[2];
    private final Canvas tintCanvas;
    private final Paint tintPaint;
    protected Bitmap stamp;
    private final List<PointF> points;
    private PathMeasure pathMeasure;//used to get path points
    private RectF bounds;
    protected Canvas targetCanvas;
    private Bitmap bitmap;//used to cache

    public StampBrush(Context context) {
        super(context);
        stamp = createStamp(context);
        tintCanvas = new Canvas(stamp);
        tintPaint = new Paint();
        tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        points = new ArrayList<>();
        path = new Path();
        bounds = new RectF();
        pathMeasure = new PathMeasure();
        stepSize = DensityUtils.dpToPx(context, stepSize);
    }

    protected abstract Bitmap createStamp(Context context);

    @Override
    public void draw(Canvas canvas) {
        // For curves the stamps are already in the cached bitmap, so draw only copies it; without
        // setBitmap nothing is shown.
        if(getShape() == ShapeType.CURVE){
            if(bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            return;
        }
        boolean isDrawn = false;
        if(!justDown && points.size() >0){
            PointF start = points.get(0);
            float lastDrawX = start.x;
            float lastDrawY = start.y;
            for(int i = 1; i < points.size(); i++) {
                PointF pos =  points.get(i);
                float currentX = pos.x;
                float currentY = pos.y;
                if(stampAlong(canvas, currentX, currentY, currentX - lastDrawX, currentY - lastDrawY)) {
                    lastDrawX = pos.x;
                    lastDrawY = pos.y;
                    isDrawn = true;
                }
            }
        }

        // If no segment produced stamps, as with a tap or identical points, one stamp at the start
        // point still leaves a mark.
        if(!isDrawn && drawsStamp()) {
            stamp(canvas, startX, startY);
        }
    }

    @Override
    public boolean startStroke(float x, float y) {
        super.startStroke(x, y);
        points.clear();
        path.reset();
        path.moveTo(x, y);
        if(drawsStamp()) {
            // The touch-down stamp goes straight to the target only for curves; other shapes show
            // it through draw.
            if(targetCanvas != null && getShape() == ShapeType.CURVE) {
                stamp(targetCanvas, x, y);
            }
            return true;
        }
        return false;
    }

    private boolean stampAlong(Canvas canvas, float x, float y, float dx, float dy) {
        // Steps from the previous point (x−dx, y−dy) toward (x, y) by spacing, stamping at each
        // step. The loop tests before it advances, so the last stamp can land past the end. For
        // example, dx=10, dy=0 and spacing 4 give stamps at +4, +8 and +12.
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance > 0) {
            float drewX = x - dx;
            float drewY = y - dy;
            float drawX = 0;
            float drawY = 0;
            float unitX = dx / distance;
            float unitY = dy / distance;
            while (Math.abs(drawX) <= Math.abs(dx) && Math.abs(drawY) <= Math.abs(dy)) {
                drawX += unitX * spacing;
                drawY += unitY * spacing;
                stamp(canvas, drewX + drawX, drewY + drawY);
            }
            return true;
        }
        // Zero distance draws nothing and returns false, so Brush keeps its last point.
        return false;
    }

    protected boolean moveCurve(float x, float y, float dx, float dy) {
        // Without a target canvas every curve move is rejected.
        if(targetCanvas != null) {
            return stampAlong(targetCanvas, x, y, dx, dy);
        }
        return false;
    }

    protected boolean moveLine(float x, float y) {
        points.clear();
        points.add(new PointF(startX, startY));
        points.add(new PointF(x, y));
        return true;
    }

    protected boolean moveOval(float x, float y){
        path.reset();
        bounds = BrushUtils.rectFromPoints(bounds, startX, startY, x, y);
        path.addOval(bounds, Path.Direction.CW);
        pathMeasure.setPath(path,false);
        points.clear();
        // Samples the oval outline every stepSize pixels from its start, then repeats the first
        // point so draw closes the loop.
        pathMeasure.getPosTan(0, position, null);
        PointF first = new PointF(position[0], position[1]);
        points.add(first);//start one
        float pathLength = pathMeasure.getLength();
        for(float i = stepSize; i < pathLength; i+=stepSize){
            pathMeasure.getPosTan(i, position, null);
            points.add(new PointF(position[0], position[1]));
        }
        points.add(first);//end one
        return true;
    }

    protected boolean moveRect(float x, float y) {
        points.clear();
        // Corners in drawing order and back to the start, so draw stamps all four sides.
        points.add(new PointF(startX, startY));
        points.add(new PointF(startX, y));
        points.add(new PointF(x, y));
        points.add(new PointF(x, startY));
        points.add(new PointF(startX, startY));
        return true;
    }

    public void setColor(int color) {
        // SRC_IN keeps the stamp's alpha and replaces its color, so the texture shape stays while
        // the hue changes.
        tintPaint.setColor(color);
        tintCanvas.drawRect(0, 0, stamp.getWidth(), stamp.getHeight(), tintPaint);
    }

    @Override
    public void setWidth(int width) {
        offset = width >> 1;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The scratch bitmap is wiped at each stroke start, so it holds only the current curve.
        bitmap.eraseColor(Color.TRANSPARENT);
        this.bitmap = bitmap;
        if(targetCanvas == null){
            targetCanvas = new Canvas();
        }
        targetCanvas.setBitmap(bitmap);
    }

    protected void stamp(Canvas canvas, float x, float y) {
        x = x - offset;
        y = y - offset;
        canvas.save();
        // Scaling around the stamp's top-left corner keeps that corner fixed while the image grows
        // or shrinks.
        canvas.scale(scaleX, scaleY, x, y);
        canvas.drawBitmap(stamp, x, y, paint);
        canvas.restore();
    }

    //是否绘制印章
    protected boolean drawsStamp(){
        // Returning false removes the touch-down stamp and the tap fallback in draw, and makes
        // startStroke report no change.
        return true;
    }

    public void setTargetCanvas(Canvas canvas) {
        this.targetCanvas = canvas;
    }
}
