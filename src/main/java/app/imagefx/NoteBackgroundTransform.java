/*
 * A Glide bitmap transformation that places a tall background image at the bottom of the target
 * area. Type 0 passes the source through unchanged. Type 1 scales the source to the target width.
 * Type 2 scales it to a fraction of the target height and pins it to the right edge. Each instance
 * puts its type and scale into the disk cache key.
 */
package app.imagefx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class NoteBackgroundTransform extends BitmapTransformation {
    public static final NoteBackgroundTransform DEFAULT_SCALE = new NoteBackgroundTransform(0, 1.0f);
    public static final NoteBackgroundTransform BOTTOM_ALIGN  = new NoteBackgroundTransform(1, 1.0f);
    public static final NoteBackgroundTransform BOTTOM_FIT     = new NoteBackgroundTransform(2, 0.65f);
    /**
     * transform is synchronized because each call resets and refills this one matrix.
     */
    private final Matrix matrix;
    private final float scale;
    private final int type;

    public NoteBackgroundTransform(int type, float scale) {
        this.matrix = new Matrix();
        this.type = type;
        this.scale = scale;
    }

    /**
     * updateDiskCacheKey hashes this id together with the type and scale.
     */
    public String getId() {
        return "com.prisario.richeditorlibrary.model.image.transform.NoteBgTransformation";
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Example: type 2 with scale 0.65 appends ";type=2;scale=0.65", so the three constants
        // produce distinct keys.
        messageDigest.update((getId() + ";type=" + this.type + ";scale=" + this.scale).getBytes(Key.CHARSET));
    }

    @Override
    protected synchronized Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        int currentType = this.type;
        if (currentType == 1 || currentType == 2) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The source comes back unchanged unless it is taller than the target and every size
            // is positive.
            if (width <= 0 || height <= 0 || height <= outHeight || outWidth <= 0 || outHeight <= 0) {
                return bitmap;
            }
            // The result is always a new ARGB_8888 bitmap, not one taken from the pool; any area
            // the matrix leaves uncovered stays transparent.
            Bitmap createBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            this.matrix.reset();
            int drawType = this.type;
            if (drawType == 1) {
                // Fit the width and align to the bottom.
                float ratio = (1.0f * ((float) outWidth)) / ((float) width);
                this.matrix.postScale(ratio, ratio);
                // Example: a width of 540 into 1080 gives ratio 2. A height of 1000 then becomes
                // 2000, and with outHeight 1500 the shift is -500, which crops the top.
                this.matrix.postTranslate(0.0f, ((float) outHeight) - (((float) height) * ratio));
            } else if (drawType == 2) {
                // Scale to a share of the target height and align to the bottom right.
                float ratio = (((float) outHeight) * this.scale) / ((float) height);
                this.matrix.postScale(ratio, ratio);
                // Example: target 1080x1920, source 500x1000, scale 0.65. The ratio is 1.248 and
                // the shift is 456 on x and 672 on y, so the image fills the lower 1248 pixels
                // against the bottom-right corner.
                this.matrix.postTranslate(((float) outWidth) - (((float) width) * ratio), ((float) outHeight) - (((float) outHeight) * this.scale));
            }
            canvas.drawBitmap(bitmap, this.matrix, null);
            return createBitmap;
        } else {
            return bitmap;
        }
    }
}
