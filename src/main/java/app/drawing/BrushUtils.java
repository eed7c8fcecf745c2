/*
 * Helpers around brushes: a factory keyed by BrushType and a per-board cache of the brushes it
 * makes. It also replays a recorded point list as a stroke, gives default colors and sizes per
 * type, and has bitmap and rectangle helpers for the brush classes.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.LinkedList;

public class BrushUtils {

    /**
     * Any type without its own branch, including ERASER, gets an EraserBrush.
     */
    public static Brush create(Context context, BrushType type){
        if(type == BrushType.LINE) {
            return new LineBrush(context);
        }else if(type == BrushType.LINE_LIGHT) {
            return new GlowBrush(context);
        }else if(type == BrushType.LINE_DASH) {
            return new DashedLineBrush(context);
        }else if(type == BrushType.PENCIL) {
            return new PencilBrush(context);
        }else if(type == BrushType.MARK) {
            return new SquareCapLineBrush(context);
        }else {
            return new EraserBrush(context);
        }
    }



    public static void drawStroke(Canvas canvas, Brush brush, LinkedList<PointF> strokePoints) {
        if(brush == null || strokePoints == null || strokePoints.isEmpty()) {
            return;
        }
        // Stamp brushes draw freehand curves during the moves themselves, so their canvas must be
        // set before the points are fed. Other brushes build a path and render it once at the end.
        if(brush instanceof StampBrush) {
            //stamps are drawn straight onto the target canvas
            ((StampBrush) brush).setTargetCanvas(canvas);
            feedPoints(brush, strokePoints);
        } else {
            feedPoints(brush, strokePoints);
            brush.draw(canvas);
        }
    }

    /**
     * The caller guarantees a non-empty list. The first point starts the stroke and the rest are
     * moves. A point the brush rejects, such as a curve move within touch slop, does not advance
     * the stroke.
     */
    private static void feedPoints(Brush brush, LinkedList<PointF> strokePoints){
        PointF start = strokePoints.get(0);
        brush.startStroke(start.x, start.y);
        for (int pos = 1; pos < strokePoints.size(); pos++) {
            PointF point = strokePoints.get(pos);
            brush.moveStroke(point.x, point.y);
        }
        brush.endStroke();
    }

    /**
     * With a map, each type is created once and reused, so settings on a brush persist between
     * strokes. A null map gives a fresh brush on every call.
     */
    public static Brush getOrCreate(Context context, HashMap<BrushType, Brush> map, BrushType type) {
        if(map != null) {
            Brush found = map.get(type);
            if(found == null) {
                found = create(context, type);
                map.put(type, found);
            }
            return found;
        }
        return create(context, type);
    }


    public static int defaultColor(BrushType brushType){
        if(brushType == BrushType.LINE){
            return 0xFFFFEF8A;
        } else if(brushType == BrushType.PENCIL){
            return 0xFF5C5C5C;
        }else if(brushType == BrushType.MARK) {
            return 0xFF68CBF7;
        }else if(brushType == BrushType.LINE_DASH) {
            return 0xFFFF8785;
        }else if(brushType == BrushType.LINE_LIGHT) {
            return 0xFF9EFF9E;
        }else { //if(brushType == BrushType.ERASER )
            return 0xFFFFEF8A;
        }
    }

    /**
     * Returns 80% of the way from the scaled minimum to the scaled maximum. For example, a default
     * brush at scale 2 has min 10 and max 40, giving 10 + 30 × 0.8 = 34.
     */
    public static int brushSize(BrushType brushType, float baseScale) {
        BrushSizes.BrushSize bs  = BrushSizes.sizeFor(brushType);
        int max = (int) (bs.maxSize * baseScale);
        int min = (int) (bs.minSize * baseScale);
        return (int) (min + (max - min) * 0.8f);
    }

    public static RectF rectFromPoints(RectF rect, float startX, float startY, float endX, float endY) {
        if(rect == null) {
            rect = new RectF();
        }
        // Orders the corners so left ≤ right and top ≤ bottom, whichever way the drag went. For
        // example, start (50,50) and end (10,80) give left 10, top 50, right 50, bottom 80.
        if (endX >= startX && endY < startY) {
            rect.set(startX, endY, endX, startY);
        } else if (endX < startX && endY < startY) {
            rect.set(endX, endY, startX, startY);
        } else if (endX <= startX && endY >= startY) {
            rect.set(endX, startY, startX, endY);
        } else if (endX >= startX && endY >= startY) {
            rect.set(startX, startY, endX, endY);
        }
        return rect;
    }

    public static Bitmap loadBitmap(Context context, int res, boolean copy) {
        Bitmap bitmap;
        try {
            Bitmap temp = BitmapFactory.decodeResource(context.getResources(), res);
            // Copying gives a mutable bitmap, which StampBrush needs to tint its stamp through a
            // Canvas; the decoded original is then recycled.
            if(copy) {
                bitmap = temp.copy(Bitmap.Config.ARGB_8888, true);
                temp.recycle();
            }else {
                bitmap = temp;
            }
        } catch (Exception e){
            bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
