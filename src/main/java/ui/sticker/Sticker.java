/*
 * Base for a sticker placed on a canvas through a transform matrix. Subclasses supply the size and
 * the drawing. This class keeps the matrix, the horizontal and vertical flip flags and a lock
 * flag, and uses them for hit testing, rotation and mapping the centre. Scratch arrays are reused
 * between calls, so contains and getMatrixValue on one sticker share those buffers.
 */
package ui.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.prisario.richeditorlibrary.view.sticker.MyRectF;

import java.io.Serializable;

public abstract class Sticker implements Serializable {
    /**
     * Scratch space for the 9 matrix values read by getMatrixValue.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Each corner buffer holds four (x, y) pairs, so 8 floats.
     */
    private final float[] mappedPoints = new float[8];
    private final float[] mappedPoint = new float[2];
    private final float[] corners = new float[8];
    private final float[] mappedCorners = new float[8];
    private final MyRectF boundsRect = new MyRectF();
    /**
     * SerializableMatrix lets the transform be written and read together with the sticker.
     */
    private final SerializableMatrix matrix = new SerializableMatrix();
    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean locked = false;

    public Sticker() {
    }

    public Sticker setMatrix(Matrix matrix) {
        // The values of the given matrix are copied, so later changes to the argument do not
        // affect this sticker.
        this.matrix.set(matrix);
        return this;
    }

    /**
     * Hit test that undoes rotation. The local corners are mapped through the matrix, and then
     * both those corners and the point are rotated back by the sticker's angle. The point can then
     * be checked against the axis-aligned rectangle around the corners.
     */
    public boolean contains(float[] point) {
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-getRotation());
        fillCorners(corners);
        mapPoints(mappedCorners, corners);
        rotateMatrix.mapPoints(mappedPoints, mappedCorners);
        rotateMatrix.mapPoints(mappedPoint, point);

        StickerUtils.pointsToRect(boundsRect, mappedPoints);
        return boundsRect.contains(mappedPoint[0], mappedPoint[1]);
    }

    /**
     * Writes four corners as (x, y) pairs, swapped by the flip flags. For example, a 100x50
     * sticker with only flipHorizontal gets (100,0), (0,0), (100,50), (0,50).
     */
    public void fillCorners(float[] corners) {
        if (flipHorizontal) {
            if (flipVertical) {
                corners[0] = getWidth();
                corners[1] = getHeight();
                corners[2] = 0;
                corners[3] = getHeight();
                corners[4] = getWidth();
                corners[5] = 0;
                corners[6] = 0;
                corners[7] = 0;
            } else {
                corners[0] = getWidth();
                corners[1] = 0;
                corners[2] = 0;
                corners[3] = 0;
                corners[4] = getWidth();
                corners[5] = getHeight();
                corners[6] = 0;
                corners[7] = getHeight();
            }
        } else {
            if (flipVertical) {
                corners[0] = 0;
                corners[1] = getHeight();
                corners[2] = getWidth();
                corners[3] = getHeight();
                corners[4] = 0;
                corners[5] = 0;
                corners[6] = getWidth();
                corners[7] = 0;
            } else {
                corners[0] = 0;
                corners[1] = 0;
                corners[2] = getWidth();
                corners[3] = 0;
                corners[4] = 0;
                corners[5] = getHeight();
                corners[6] = getWidth();
                corners[7] = getHeight();
            }
        }
    }

    public void getCenter(PointF pointF) {
        // Centre in local coordinates, before the matrix is applied; a 100x50 sticker gives
        // (50,25).
        pointF.set(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2);
    }

    public float getRotation() {
        return calcRotation(matrix);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * tmp0 and tmp1 are 2-float buffers from the caller. The local centre is mapped through the
     * matrix and written back into center.
     */
    public void getMappedCenter(PointF center, float[] tmp0, float[] tmp1) {
        getCenter(center);
        tmp1[0] = center.x;
        tmp1[1] = center.y;
        mapPoints(tmp0, tmp1);
        center.set(tmp0[0], tmp0[1]);
    }

    public void mapPoints(float[] dst, float[] src) {
        getMatrix().mapPoints(dst, src);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Angle from MSCALE_X and MSKEW_X. For setRotate(90), scaleX is 0 and skewX is -1, so
     * atan2(-1,0) is -90 degrees, and the negation gives 90.
     */
    public float calcRotation(Matrix matrix) {
        float x = getMatrixValue(matrix, Matrix.MSCALE_X);
        float y = getMatrixValue(matrix, Matrix.MSKEW_X);
        return (float) Math.toDegrees(-Math.atan2(y, x));
    }

    public float getMatrixValue(Matrix matrix, int valIndex) {
        // All nine values are read into the shared scratch array on every call.
        matrix.getValues(matrixValues);
        return matrixValues[valIndex];
    }

    public void release() {
    }
}
