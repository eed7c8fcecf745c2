/*
 * Sticker drawn from either a Drawable or a Bitmap. The constructor that is used sets fromBitmap,
 * the size and the local bounds. draw applies the sticker matrix and then renders whichever source
 * is set into those bounds.
 */
package ui.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private Drawable drawable;
    private Rect bounds;
    private int width, height;

    private Bitmap bitmap;
    private float scale;
    private boolean fromBitmap;

    private boolean dirty = false;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        // Drawable bounds are centred on the origin; for example, a 100x60 drawable gets
        // (-50,-30,50,30). Bitmap bounds start at (0,0).
        bounds = new Rect(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight() / 2, drawable.getIntrinsicWidth() / 2,
                drawable.getIntrinsicHeight() / 2);
    }

    public DrawableSticker(Bitmap bitmap) {
        this.fromBitmap = true;
        this.bitmap = bitmap;
        // scale is fixed at 1, so width and height equal the bitmap's pixel size.
        scale = 1;
        width = (int) (bitmap.getWidth() * scale);
        height = (int) (bitmap.getHeight() * scale);
        bounds = new Rect(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore undo the matrix concatenation, so it does not affect later drawing on
        // the same canvas.
        canvas.save();
        // The filter turns on anti-aliasing and bitmap filtering for the transformed output.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.concat(getMatrix());
        if (fromBitmap) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        } else {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }


    @Override
    public void release() {
        // The base release runs first, and then the drawable reference is dropped.
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }
}
