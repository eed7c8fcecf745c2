/*
 * Sets a rectangle to the axis-aligned bounds of a flat array of x, y pairs.
 */
package ui.sticker;

import com.prisario.richeditorlibrary.view.sticker.MyRectF;

public class StickerUtils {

    /**
     * Sets rect to the bounds of the (x, y) pairs in points.
     */
    public static void pointsToRect(MyRectF rect, float[] points) {
        float left = Float.POSITIVE_INFINITY, top = Float.POSITIVE_INFINITY;
        float right = Float.NEGATIVE_INFINITY, bottom = Float.NEGATIVE_INFINITY;
        // A trailing unpaired value is skipped; for example, {0,5, 4,1} gives left 0, top 1, right
        // 4, bottom 5.
        for (int i = 0; i + 1 < points.length; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        rect.set(left, top, right, bottom);
    }
}
