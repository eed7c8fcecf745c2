/*
 * An image view whose measured size can be reshaped by a square shape read from its attributes or
 * given through setSquare. onMeasure records the default size from the incoming specs, hands it to
 * the shape, and measures again with the two specs the shape returns. With no shape, it measures
 * as a plain image view.
 */
package com.android.ijoysoftlib.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.ijoysoftlib.view.square.shape.SquareShapes;

public class SquareImageView extends AppCompatImageView {
    private SquareShapes.SquareShape squareShape;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        squareShape = SquareShapes.fromAttributes(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        // This constructor does not read the shape attributes, so the shape stays null until
        // setSquare is called.
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareShape == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Provisional sizes: the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int[] result = squareShape.measure(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(result[0], result[1]);
    }

    public void setSquare(SquareShapes.SquareShape squareShape) {
        this.squareShape = squareShape;
    }
}
