package com.lb.library;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class GradientUtil {

    /**
     * A left-to-right gradient from startColor to endColor with rounded corners.
     */
    public static Drawable create(int startColor, int endColor, int radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
