/*
 * A frame layout that measures itself square and clips its children to the largest circle centred
 * in its bounds. onMeasure gives both dimensions the smaller measure spec, onSizeChanged rebuilds
 * the shared circle path, and dispatchDraw clips child drawing to that path.
 */
package com.android.ijoysoftlib.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircleFrameLayout extends FrameLayout
{
    private Path path;

    public CircleFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        path= new Path();
        // Children draw on a software layer, so the path clip is applied on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure both sides with the smaller of the two specs
        int wS=MeasureSpec.getSize(widthMeasureSpec);
        int hS=MeasureSpec.getSize(heightMeasureSpec);
        // The whole spec, mode included, comes from the smaller side: width 300 and height 500
        // measure as 300 by 300.
        if (wS<hS) heightMeasureSpec=widthMeasureSpec;
        else widthMeasureSpec=heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        int r=Math.min(w, h)/2;
        path.reset();
        path.addCircle(w/2, h/2, r, Path.Direction.CW);
    }
}
