/*
 * An image view that renders itself into an offscreen bitmap, erases the chosen corners with
 * quarter-ellipse cutouts, and then draws the result. Attributes choose which corners are rounded
 * and their x and y radii. In shape mode 1, onMeasure resets the radii to half the measured width
 * and height, so rounding all four corners gives an ellipse. The four corner helpers share the
 * cornerPaint built in initAttributes and draw on the offscreen canvas after the parent has drawn
 * there.
 */
package com.android.ijoysoftlib.view.square;

import android.annotation.SuppressLint;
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

import lib.ui.square.Styleable;

public class FilletImageView extends SquareImageView
{
    /**
     * 0 keeps the configured radii; 1 derives them from the measured size in onMeasure.
     */
    private int shapeMode = 0;
    /**
     * Pixel radii of each corner ellipse; the default of 10 is used unscaled when attributes exist
     * and scaled by density when they do not.
     */
    private int radiusX = 10, radiusY = 10;
    private boolean roundTopLeft, roundBottomLeft, roundTopRight, roundBottomRight;
    private Paint cornerPaint;
    private Paint bitmapPaint;

    /**
     * Path goes up the left edge to the corner, out to (radiusX, height), then arcTo starts at 90
     * degrees, the oval's bottom midpoint (that same point), and sweeps to 180 degrees at (0,
     * height - radiusY), where close meets the start.
     */
    private void drawBottomLeft(Canvas c)
    {
        Path p = new Path();
        p.moveTo(0, getHeight() - radiusY);
        p.lineTo(0, getHeight());
        p.lineTo(radiusX, getHeight());
        RectF rectF = new RectF(0, getHeight() - radiusY * 2, 0 + radiusX * 2, getHeight());
        p.arcTo(rectF, 90, 90);
        p.close();
        c.drawPath(p, cornerPaint);
    }

    /**
     * The arc starts at -90 degrees, the oval's top midpoint (radiusX, 0), and sweeps back -90 to
     * (0, radiusY), enclosing the sliver between the arc and the corner.
     */
    private void drawTopLeft(Canvas c)
    {
        Path p = new Path();
        p.moveTo(0, radiusY);
        p.lineTo(0, 0);
        p.lineTo(radiusX, 0);
        RectF rectF = new RectF(0, 0, 0 + radiusX * 2, 0 + radiusY * 2);
        p.arcTo(rectF, -90, -90);
        p.close();
        c.drawPath(p, cornerPaint);
    }

    /**
     * The arc runs from 0 degrees at (width, height - radiusY) to 90 degrees at (width - radiusX,
     * height).
     */
    private void drawBottomRight(Canvas c)
    {
        Path p = new Path();
        p.moveTo(getWidth() - radiusX, getHeight());
        p.lineTo(getWidth(), getHeight());
        p.lineTo(getWidth(), getHeight() - radiusY);
        RectF rectF = new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight());
        p.arcTo(rectF, 0, 90);
        p.close();
        c.drawPath(p, cornerPaint);
    }

    /**
     * The arc runs from -90 degrees at (width - radiusX, 0) to 0 degrees at (width, radiusY).
     */
    private void drawTopRight(Canvas c)
    {
        Path p = new Path();
        p.moveTo(getWidth(), radiusY);
        p.lineTo(getWidth(), 0);
        p.lineTo(getWidth() - radiusX, 0);
        RectF rectF = new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2);
        p.arcTo(rectF, -90, 90);
        p.close();
        c.drawPath(p, cornerPaint);
    }

    public FilletImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * This parent constructor does not read the square shape attributes, so square sizing stays
     * off unless setSquare is called.
     */
    public FilletImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void initAttributes(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.FilletImageView);
            shapeMode = ta.getInt(Styleable.FilletImageView_shapeMode, 0);
            radiusX = ta.getDimensionPixelSize(Styleable.FilletImageView_radiusX, radiusX);
            radiusY = ta.getDimensionPixelSize(Styleable.FilletImageView_radiusY, radiusY);
            roundTopLeft = ta.getBoolean(Styleable.FilletImageView_roundTopLeft, false);
            roundBottomLeft = ta.getBoolean(Styleable.FilletImageView_roundBottomLeft, false);
            roundTopRight = ta.getBoolean(Styleable.FilletImageView_roundTopRight, false);
            roundBottomRight = ta.getBoolean(Styleable.FilletImageView_roundBottomRight, false);
            ta.recycle();
        }
        else
        {
            // Without attributes the defaults scale by density: at 3.0 the 10 becomes 30 pixels.
            float density = context.getResources().getDisplayMetrics().density;
            radiusX = (int) (radiusX * density);
            radiusY = (int) (radiusY * density);
        }

        // Corners are cut out of the rendered bitmap
        cornerPaint = new Paint();
        // DST_OUT clears destination pixels by the source alpha, so this opaque paint makes the
        // painted corners fully transparent and its colour does not matter.
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // With a zero width or height nothing is drawn at all, since no bitmap of that size is
        // made.
        if (getWidth() != 0 && getHeight() != 0)
        {
            try
            {
                Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                // The parent draws into the offscreen bitmap, so the corner erasing affects only
                // this view's pixels and not what is already on the real canvas.
                super.draw(c);

                if (roundTopLeft)
                    drawTopLeft(c);
                if (roundTopRight)
                    drawTopRight(c);

                if (roundBottomLeft)
                    drawBottomLeft(c);
                if (roundBottomRight)
                    drawBottomRight(c);

                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

                // A new bitmap is allocated and released on every draw.
                bitmap.recycle();
            }
            catch (Exception e)
            {
                // A failure while building or drawing the bitmap is logged, and the view stays
                // undrawn for this frame.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeMode == 1)
        {
            // Example: measured 200 by 120 gives radii 100 and 60, so each corner ellipse spans
            // the whole view.
            radiusX = getMeasuredWidth() / 2;
            radiusY = getMeasuredHeight() / 2;
        }
    }
}
