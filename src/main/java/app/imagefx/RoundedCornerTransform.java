/*
 * A Glide transformation that center-crops an image and then cuts its corners to a fixed radius.
 * getInstance hands out one shared object per radius from a static SparseArray. equals, hashCode
 * and the disk cache key all derive from the radius, so two instances with the same radius are
 * interchangeable for Glide's caches.
 */
package app.imagefx;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.SparseArray;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RoundedCornerTransform extends CenterCrop {
    /**
     * Keyed by radius; entries are never removed, so every radius requested stays cached.
     */
    private static final SparseArray<RoundedCornerTransform> instances = new SparseArray<>();
    private int radius;

    private RoundedCornerTransform(int radius) {
        this.radius = radius;
    }

    public static RoundedCornerTransform getInstance(int radius) {
        RoundedCornerTransform roundedCornerTransform = instances.get(radius);
        if (roundedCornerTransform != null) {
            return roundedCornerTransform;
        }
        RoundedCornerTransform created = new RoundedCornerTransform(radius);
        instances.put(radius, created);
        return created;
    }

    private Bitmap roundCorners(BitmapPool bitmapPool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Falls back to a new bitmap when get returns null. Either way the result matches the input
        // size.
        Bitmap result = bitmapPool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        // Flag 1 is ANTI_ALIAS_FLAG, which smooths the curved edges.
        Paint paint = new Paint(1);
        // The shader supplies the source pixels, so drawing the round rect copies the image only
        // inside that shape and leaves the corners undrawn.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        int cornerRadius = radius;
        // Example: radius 12 on a 100x100 crop leaves each corner region outside a 12-pixel arc
        // untouched.
        canvas.drawRoundRect(rectF, (float) cornerRadius, (float) cornerRadius, paint);
        return result;
    }

    public String getId() {
        // The radius is part of the id, so updateDiskCacheKey gives each radius its own digest.
        return "RoundTransform.com.prisario.music.model.image-" + radius;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform && ((RoundedCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal radii give equal ids and therefore equal hashes.
        return getId().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        // Rounding applies to whatever super.transform returns, so the corners are cut at that size. A
        // null from it is passed through.
        return roundCorners(bitmapPool, super.transform(bitmapPool, bitmap, outWidth, outHeight));
    }
}
