/*
 * Holds a list of stickers drawn after the children in list order, so later ones appear on top.
 * addSticker gives a new sticker a matrix built from its size and a set of position flags.
 * onTouchEvent picks the topmost sticker under the first finger and keeps its matrix from the
 * gesture's start in downMatrix. Each move rebuilds the sticker's matrix from that start, so the
 * changes do not pile up across events. loadBitmap decodes a file scaled down for this view, and
 * createBitmap renders the stickers alone.
 */
package com.prisario.richeditorlibrary.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ui.sticker.Sticker;

/**
 * Layer above the doodle that shows picked images as stickers. One finger drags the touched
 * sticker; two fingers scale and rotate it about its centre.
 */
public class StickerView extends FrameLayout {
    /**
     * The flags combine with |, so POSITION_TOP | POSITION_LEFT places the sticker in the top-left
     * corner. A side with no flag is centred, so POSITION_CENTER needs no test of its own.
     */
    public static final int POSITION_CENTER = 1;
    public static final int POSITION_TOP = 2;
    public static final int POSITION_LEFT = 4;
    public static final int POSITION_RIGHT = 8;
    public static final int POSITION_BOTTOM = 16;

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * The held sticker's matrix at the last finger down or pointer change; moves are measured from
     * it.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Scratch matrix rebuilt from downMatrix on every move.
     */
    private final Matrix moveMatrix = new Matrix();
    /**
     * Pivot for scaling and rotation in view coordinates, set when the second finger goes down.
     */
    private final PointF midPoint = new PointF();
    /**
     * Scratch arrays lent to getMappedCenter.
     */
    private final float[] tmp0 = new float[2];
    private final float[] tmp1 = new float[2];
    private Sticker currentSticker;
    private float downX;
    private float downY;
    /**
     * 0 means no two-finger baseline is set, so moves translate the sticker.
     */
    private float oldDistance;
    private float oldRotation;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * Adds a sticker at a POSITION_* place. With scaleToFit the sticker is shrunk to half the
     * view's smaller side when it is larger; it then becomes the touched sticker.
     */
    public void addSticker(Sticker sticker, int position, boolean scaleToFit) {
        // Before layout the size is 0, so the call is posted back to the message queue and
        // repeated until the view has a size.
        if (getWidth() == 0 || getHeight() == 0) {
            post(() -> addSticker(sticker, position, scaleToFit));
            return;
        }
        Matrix matrix = new Matrix();
        float scale = 1f;
        if (scaleToFit) {
            // In a 1000 x 800 view, max is 400, so a 1200 x 600 sticker gets scale 1/3 and becomes
            // 400 x 200.
            float max = Math.min(getWidth(), getHeight()) / 2f;
            float size = Math.max(sticker.getWidth(), sticker.getHeight());
            if (size > max) {
                scale = max / size;
            }
        }
        float width = sticker.getWidth() * scale;
        float height = sticker.getHeight() * scale;
        float x = (getWidth() - width) / 2f;
        float y = (getHeight() - height) / 2f;
        // Edge placements leave a quarter of the sticker's size as margin. For a 200 px tall
        // sticker in an 800 px view, TOP gives y 50, and BOTTOM gives 800 - 250 = 550, leaving 50
        // px below it.
        if ((position & POSITION_TOP) != 0) {
            y = height / 4f;
        } else if ((position & POSITION_BOTTOM) != 0) {
            y = getHeight() - height * 5 / 4f;
        }
        if ((position & POSITION_LEFT) != 0) {
            x = width / 4f;
        } else if ((position & POSITION_RIGHT) != 0) {
            x = getWidth() - width * 5 / 4f;
        }
        // The scale is applied before the translation, so x and y are the scaled sticker's
        // top-left corner in view coordinates.
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        sticker.setMatrix(matrix);
        // Appended last, so the sticker is drawn on top and found first by findSticker.
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public void removeAllStickers() {
        for (Sticker sticker : stickers) {
            sticker.release();
        }
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    /**
     * Returns the live list, not a copy: changes made through it affect drawing and hit testing.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Decodes an image file no larger than this view (or the screen before layout); call it off
     * the main thread. Returns null when the file can't be decoded.
     */
    public Bitmap loadBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without decoding pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int maxWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        int sampleSize = 1;
        // The sample size doubles while halving again still leaves a side at or above its limit. A
        // 4000 x 3000 file against 1080 x 1920: 2000 >= 1080, so it becomes 2; then 1000 < 1080
        // and 750 < 1920, so it stays 2 and decodes at 2000 x 1500.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** Draws the stickers alone into a bitmap of this view's size. */
    public Bitmap createBitmap() {
        // At least 1 x 1, because Bitmap.createBitmap rejects a zero size, which this view has
        // before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The stickers are drawn after the children, so they appear above them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when no sticker is under the finger means this view gets no more
                // events from the gesture, and it goes to views beneath.
                currentSticker = findSticker(event.getX(), event.getY());
                if (currentSticker == null) {
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                downMatrix.set(currentSticker.getMatrix());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker != null && event.getPointerCount() >= 2) {
                    // A second finger sets a new baseline distance, angle and matrix, so scaling
                    // starts from where the sticker is now.
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    // midPoint, filled here, stays fixed as the pivot for the rest of the
                    // two-finger gesture.
                    currentSticker.getMappedCenter(midPoint, tmp0, tmp1);
                    downMatrix.set(currentSticker.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) {
                    return false;
                }
                moveMatrix.set(downMatrix);
                // Fingers that start 100 px apart and move to 150 px give a scale of 1.5, and an
                // angle going from 30 to 75 degrees rotates the sticker 45. With one finger, the
                // sticker moves by the total offset from the down point.
                if (event.getPointerCount() >= 2 && oldDistance > 0) {
                    float scale = distance(event) / oldDistance;
                    moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    moveMatrix.postRotate(rotation(event) - oldRotation, midPoint.x, midPoint.y);
                } else {
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                }
                currentSticker.setMatrix(moveMatrix);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger drags on from where the sticker now is.
                if (currentSticker != null) {
                    // The lifting finger is at the action index, so the other of the first two
                    // pointers continues the drag.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    downX = event.getX(index);
                    downY = event.getY(index);
                    downMatrix.set(currentSticker.getMatrix());
                    // Clearing the baseline makes later moves translate until another second
                    // finger goes down.
                    oldDistance = 0;
                }
                return true;
            default:
                // Up, cancel and other events are consumed while a sticker is held.
                return currentSticker != null;
        }
    }

    private Sticker findSticker(float x, float y) {
        float[] point = {x, y};
        // Searching from the end makes the topmost drawn sticker win where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(point)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        // Only the first two pointers are measured, whatever else is down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float rotation(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        // atan2 gives the angle of the line between the two fingers, from -180 to 180 degrees;
        // only the change from oldRotation is used.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
