/*
 * Gives an image rounded corners by drawing the normal view output into an offscreen ARGB bitmap,
 * clearing everything outside a rounded rectangle, and then copying the bitmap to the real canvas.
 * The offscreen bitmap, canvas, path and paint are fields shared across frames, and the bitmap is
 * reused while the view size stays the same. Detaching from the window recycles the bitmap, so the
 * next draw creates a fresh one. If anything in the offscreen path throws, the view falls back to
 * plain drawing without corners.
 */
package com.prisario.richeditorlibrary.view;

import app.resource2.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundAngleImageView extends AppCompatImageView {
    /**
     * Corner radii in pixels. The initial 13 is used unscaled when attrs are given but lack the
     * attribute, and is scaled by density only when attrs is null.
     */
    private int cornerRadiusX = 13, cornerRadiusY = 13;
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    private Path roundPath;
    private Paint clearPaint;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Must run from every constructor, because it also creates the canvas, paint and path that
     * draw() uses without null checks.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.RoundAngleImageView);
            cornerRadiusX = typedArray.getDimensionPixelSize(StyleableIds.RoundAngleImageView_roundWidth, cornerRadiusX);
            cornerRadiusY = typedArray.getDimensionPixelSize(StyleableIds.RoundAngleImageView_roundHeight, cornerRadiusY);
            typedArray.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            cornerRadiusX = (int) (cornerRadiusX * density);
            cornerRadiusY = (int) (cornerRadiusY * density);
        }
        offscreenCanvas = new Canvas();
        clearPaint = new Paint();
        roundPath = new Path();
    }

    private void drawRoundMask(Canvas canvas) {
        clearPaint.setAntiAlias(true);
        // CLEAR erases the destination pixels that the path covers, leaving them transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        roundPath.reset();
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        roundPath.addRoundRect(rectF, cornerRadiusX, cornerRadiusY, Path.Direction.CW);
        // Inverse winding makes the fill cover everything outside the rounded rectangle, so only
        // the corner areas are erased.
        roundPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(roundPath, clearPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // 创建离屏Bitmap
            if (offscreenBitmap == null || offscreenBitmap.getWidth() != getWidth()
                    || offscreenBitmap.getHeight() != getHeight()) {
                // The bitmap is sized to the view and created again whenever the view size changes. A zero
                // width or height makes createBitmap throw, which is handled by the catch below.
                offscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                offscreenCanvas.setBitmap(offscreenBitmap);
            }
            // 绘制显示内容
            offscreenCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Routes the normal image drawing into the bitmap instead of the screen canvas.
            super.draw(offscreenCanvas);
            // 绘制圆角
            drawRoundMask(offscreenCanvas);
            // 显示绘制结果到图像中
            clearPaint.setXfermode(null);
            canvas.drawBitmap(offscreenBitmap, 0, 0, clearPaint);

        } catch (Exception e) {
            // Fallback: draws straight to the canvas without rounded corners.
            super.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (offscreenBitmap != null) {
            if (!offscreenBitmap.isRecycled()) {
                offscreenBitmap.recycle();
            }
            offscreenBitmap = null;
            // Unbinds the canvas so it does not keep pointing at the recycled bitmap.
            offscreenCanvas.setBitmap(null);
        }
        super.onDetachedFromWindow();
    }
}
