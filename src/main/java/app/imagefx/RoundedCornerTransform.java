package app.imagefx;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.SparseArray;

import java.security.MessageDigest;

import p2.f_2;
import s2.d_2;
import y2.k_2;

public class RoundedCornerTransform extends k_2 {
    /**
     * Instances are cached per radius, so equal radii share one object.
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

    private Bitmap roundCorners(d_2 bitmapPool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Falls back to a new bitmap when d returns null. Either way the result matches the input
        // size.
        Bitmap result = bitmapPool.d(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the curved edges.
        Paint paint = new Paint(1);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        int cornerRadius = radius;
        canvas.drawRoundRect(rectF, (float) cornerRadius, (float) cornerRadius, paint);
        return result;
    }

    public String getId() {
        // The radius is part of the id, so a() gives each radius its own digest.
        return "RoundTransform.com.prisario.music.model.image-" + radius;
    }

    @Override
    public void a(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(f_2.a));
    }

    @Override
    protected Bitmap c(d_2 bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        // Rounding applies to whatever super.c returns, so the corners are cut at that size. A
        // null from it is passed through.
        return roundCorners(bitmapPool, super.c(bitmapPool, bitmap, outWidth, outHeight));
    }
}
