/*
 * An image view that takes whatever size its parent offers and can draw an outline around itself.
 * The border color and width live in one shared Paint that the setters keep up to date, and onDraw
 * uses that Paint only while the border flag is on. It also carries a file path and a bitmap for
 * callers; drawing does not use either of them.
 */
package com.kevin.richedittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DataImageView extends AppCompatImageView {

    private boolean showBorder = false;
    /**
     * Stroke-only paint, built once in the constructors. The color and width setters write
     * straight into it, so onDraw never has to create one.
     */
    private Paint borderPaint;
    private int borderColor = Color.GRAY;
    private int borderWidth = 5;


    private String absolutePath;
    private Bitmap bitmap;

    public DataImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (showBorder) {
            // The clip bounds cover the area being drawn, so the outline traces that rectangle.
            // Changes made through the setters appear on the next draw.
            canvas.drawRect(canvas.getClipBounds(), borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a zero minimum, getDefaultSize returns the offered size for EXACTLY and AT_MOST
        // specs and 0 for UNSPECIFIED. So a wrap_content height under an AT_MOST limit of 800 px
        // measures 800, not the image's own height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        // Both sizes go back to the image view as EXACTLY, so it fits its drawable inside this
        // fixed box instead of sizing itself to the drawable.
        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY));
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

}
