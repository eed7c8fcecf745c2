/*
 * A relative layout whose measured size can be reshaped by a square shape from its attributes or
 * from setSquare. onMeasure records the incoming default sizes, passes them to the shape, and lays
 * out the children with the two specs it returns. Without a shape it measures like a plain
 * relative layout.
 */
package com.android.ijoysoftlib.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.ijoysoftlib.view.square.shape.SquareShapes;

public class SquareRelativeLayout extends RelativeLayout {
    private SquareShapes.SquareShape squareShape;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        squareShape = SquareShapes.fromAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareShape != null) {
            // The provisional measured size is what getMeasuredWidth and getMeasuredHeight give
            // the shape.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            int[] result = squareShape.measure(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(result[0], result[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * No layout is requested here, so the new shape applies on the next measure.
     */
    public void setSquare(SquareShapes.SquareShape squareShape) {
        this.squareShape = squareShape;
    }
}
