package com.android.ijoysoftlib.view.square.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Size rules for the square views. A shape takes one side from the offered size and derives the
 * other from its ratio.
 */
public final class SquareShapes {
    /**
     * The width is kept and the height is width * ratio.
     */
    public static final int MODE_WIDTH = 0;
    /**
     * The height is kept and the width is height * ratio.
     */
    public static final int MODE_HEIGHT = 1;

    private static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private SquareShapes() {
    }

    public static SquareShape create(int mode, float ratio) {
        return new SquareShape(mode, ratio);
    }

    /**
     * Reads squareMode and squareRatio from the view's attributes. Returns null when the view
     * sets no ratio, so it measures as usual.
     */
    public static SquareShape fromAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        float ratio = attrs.getAttributeFloatValue(NAMESPACE, "squareRatio", 0f);
        if (ratio <= 0f) {
            return null;
        }
        return create(attrs.getAttributeIntValue(NAMESPACE, "squareMode", MODE_WIDTH), ratio);
    }

    public static class SquareShape {
        private final int mode;
        private final float ratio;

        SquareShape(int mode, float ratio) {
            this.mode = mode;
            this.ratio = ratio;
        }

        /**
         * Returns exact width and height measure specs. For example, mode 0 with ratio 1.5 turns
         * a width of 400 into 400 x 600.
         */
        public int[] measure(int width, int height) {
            if (mode == MODE_HEIGHT) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width * ratio);
            }
            return new int[]{
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
    }
}
