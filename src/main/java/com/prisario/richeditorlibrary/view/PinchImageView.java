/*
 * Shows one drawable through a matrix built from two parts. fitMatrix is recomputed from the
 * drawable and view sizes and scales the picture to fit, centred. zoomMatrix holds the user's zoom
 * and pan in view coordinates on top of it. Gestures change zoomMatrix and then call applyMatrix,
 * which combines the two into drawMatrix. It shifts the result so the picture is centred or covers
 * the view, writes that shift back into zoomMatrix, and sets drawMatrix as the image matrix. A new
 * drawable or reset clears the zoom; a size change keeps it.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture fitted to the view; two fingers zoom it (1x to 4x), one finger drags a zoomed
 * picture, and a double tap switches between fitted and 2x.
 */
public class PinchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Fitted placement of the picture; rebuilt on each applyMatrix.
     */
    private final Matrix fitMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the fit; identity means the fitted picture.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * fitMatrix followed by zoomMatrix and the edge correction; the matrix actually drawn.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the product stays between 1x and 4x. At zoom 3 it is
                // limited to 1/3..4/3, so a pinch factor of 1.5 becomes 4/3 and the zoom ends at
                // 4.
                float scale = getZoom();
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                // Scaling about the focus point keeps the spot between the fingers still.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size one-finger drags do nothing here; onTouchEvent then leaves
                // the parent free to take them.
                if (getZoom() > 1f) {
                    // The distances are the previous position minus the current one, so they are
                    // negated to move the picture with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getZoom() > 1f) {
                    zoomMatrix.reset();
                } else {
                    // The 2x zoom is centred on the tap point, so that point stays under the
                    // finger until applyMatrix shifts the picture to close gaps.
                    zoomMatrix.setScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout has passed, so a double tap does not also
                // click.
                return performClick();
            }
        });
    }

    /**
     * Back to the fitted, unzoomed picture.
     */
    public void reset() {
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor before the fields exist.
        if (zoomMatrix == null) {
            return;
        }
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomMatrix != null) {
            // Refits to the new size; the existing zoom is kept and shifted to the new edges.
            applyMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the pager must not take the drag.
        if (getParent() != null) {
            // A zoom above 1x or a second finger keeps the parent from intercepting; at the fitted
            // size with one finger the parent may take the swipe.
            getParent().requestDisallowInterceptTouchEvent(getZoom() > 1f || event.getPointerCount() > 1);
        }
        // Always consumes, so the view gets the whole gesture even without a click listener.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomMatrix only ever holds uniform scales and translations, so MSCALE_X is the zoom
        // factor.
        return values[Matrix.MSCALE_X];
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or for a drawable with no intrinsic size, there is nothing to fit, and
        // the image matrix is left as it was.
        if (drawable == null || vw <= 0 || vh <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        drawMatrix.set(fitMatrix);
        drawMatrix.postConcat(zoomMatrix);
        // Keep the picture over the view: no empty gap at an edge while it is larger than the view.
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // A side no wider than the view is centred. A wider one is pulled back to the nearer edge:
        // a mapped span of 50..1550 in a 1000 px view gets dx -50, giving 0..1500.
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        // The correction is stored in zoomMatrix too, so the next gesture starts from the
        // corrected position instead of the unclamped one.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }
}
