/*
 * Pairs a source rectangle with a target rectangle, a scale and an angle; the RectF objects are
 * kept by reference, so changes to the passed rectangles show through the getters.
 */
package image.export;

import android.graphics.RectF;

public class CropRegion {
    private RectF sourceRect;
    private RectF targetRect;
    private float scale;
    private float angle;

    public CropRegion(RectF sourceRect, RectF targetRect, float scale, float angle) {
        this.sourceRect = sourceRect;
        this.targetRect = targetRect;
        this.scale = scale;
        this.angle = angle;
    }

    public RectF getSourceRect() {
        return this.sourceRect;
    }

    public float getAngle() {
        return this.angle;
    }

    public RectF getTargetRect() {
        return this.targetRect;
    }

    public float getScale() {
        return this.scale;
    }
}
