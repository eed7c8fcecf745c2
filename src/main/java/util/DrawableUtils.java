/*
 * Builds rounded, bordered and slider drawables by handing their arguments to ColorUtils.
 */
package util;

import android.graphics.drawable.Drawable;

import app.common.ColorUtils;

public class DrawableUtils {

    /**
     * Makes the same call as createRoundBackground, so both give the same kind of drawable for
     * equal arguments.
     */
    public static Drawable createRoundRect(float radius, int color) {
        return ColorUtils.createRoundedDrawable(radius, color);
    }

    public static Drawable createRoundBackground(float radius, int color) {
        return ColorUtils.createRoundedDrawable(radius, color);
    }

    /**
     * A fill with a 1dp border.
     */
    public static Drawable createGradient(int fillColor, int strokeColor, float radius) {
        return ColorUtils.createRoundedDrawable(fillColor, strokeColor, radius);
    }

    /**
     * The track and progress colours go to the slider builder in the same order.
     */
    public static Drawable createProgressDrawable(int trackColor, int progressColor, float radius) {
        return ColorUtils.createSliderDrawable(trackColor, progressColor, radius);
    }
}
