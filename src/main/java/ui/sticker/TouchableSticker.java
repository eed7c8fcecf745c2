/*
 * Drawable sticker that can react to touch. Touch events that come in through the
 * StickerTouchListener methods are passed on to a delegate set with setTouchListener; when no
 * delegate is set, they are ignored. It also stores an icon radius, an integer type and translate
 * offsets for callers to read and set.
 */
package ui.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.prisario.richeditorlibrary.view.sticker.StickerView;

public class TouchableSticker extends DrawableSticker implements StickerTouchListener {


    /**
     * The radius starts at 30 and has a getter but no setter here.
     */
    private float iconRadius = 30f;
    private float iconPadding = 10f;

    private int iconType;

    private StickerTouchListener touchListener;

    /**
     * These offsets are only stored here; the drawing in DrawableSticker does not read them.
     */
    private float translateX;
    private float translateY;

    public TouchableSticker(Drawable drawable, int iconType) {
        super(drawable);
        this.iconType = iconType;
    }

    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent motionEvent) {
        // With a null delegate the event is dropped; the same check guards move and up.
        if (touchListener != null) {
            touchListener.onTouchDown(stickerView, motionEvent);
        }
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent motionEvent) {
        if (touchListener != null) {
            touchListener.onTouchMove(stickerView, motionEvent);
        }
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent motionEvent) {
        if (touchListener != null) {
            touchListener.onTouchUp(stickerView, motionEvent);
        }
    }


    /**
     * Drawing goes through DrawableSticker.draw, which applies the sticker matrix.
     */
    public void drawContent(Canvas canvas, Paint paint) {
        super.draw(canvas);
    }

    public float getIconRadius() {
        return iconRadius;
    }

    public int getIconType() {
        return iconType;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTouchListener(StickerTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }
}
