/*
 * Clips its children to a rectangle whose corners can each have their own radius. Radii come from
 * layout attributes in the constructor or from setRadiusArray and are kept in one eight-entry
 * array. onSizeChanged turns them into a rounded-rect path sized to the view, and dispatchDraw
 * clips all child drawing to it. The path stays fixed until the size or the radii change.
 */
package com.android.ijoysoftlib.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import lib.ui.square.Styleable;

import java.util.Arrays;

public class CornerFrameLayout extends FrameLayout
{
    /**
     * X and y radius pairs per corner, in the order top-left, top-right, bottom-right, bottom-left
     * that Path.addRoundRect reads.
     */
    private float[] radii;
    private Path clipPath;

    public CornerFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        radii= new float[8];
        clipPath= new Path();
        if (attrs!=null)
        {
            TypedArray typedArray=context.obtainStyledAttributes(attrs, Styleable.CornerFrameLayout);
            // A single radius attribute wins over the four per-corner attributes; a corner with no
            // attribute gets 0, a square corner.
            if (typedArray.hasValue(Styleable.CornerFrameLayout_radius))
            {
                float radius=typedArray.getDimension(Styleable.CornerFrameLayout_radius, 0);
                Arrays.fill(radii, radius);
            }
            else
            {
                float radius_tl=typedArray.getDimension(Styleable.CornerFrameLayout_radiusTopLeft, 0);
                float radius_tr=typedArray.getDimension(Styleable.CornerFrameLayout_radiusTopRight, 0);
                float radius_bl=typedArray.getDimension(Styleable.CornerFrameLayout_radiusBottomLeft, 0);
                float radius_br=typedArray.getDimension(Styleable.CornerFrameLayout_radiusBottomRight, 0);
                radii[0]=radius_tl; radii[1]=radius_tl;
                radii[2]=radius_tr; radii[3]=radius_tr;
                radii[4]=radius_br; radii[5]=radius_br;
                radii[6]=radius_bl; radii[7]=radius_bl;
            }
            typedArray.recycle();
        }
        // Software layer, so the path clip is applied on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Takes eight values in the same order as radii and reshapes the clip at the current size.
     */
    public void setRadiusArray(float[] radiusArray)
    {
        // Copies at most eight values; a shorter array changes only the leading entries and keeps
        // the rest.
        System.arraycopy(radiusArray, 0, radii, 0, Math.min(radiusArray.length, radii.length));
        // Rebuilds the path at the current size; before the first layout that size is 0 and the
        // path stays empty until the real size change rebuilds it.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        RectF rectF=new RectF(0, 0, w, h);
        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
    }
}
