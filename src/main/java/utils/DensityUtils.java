package utils;

import android.content.Context;
import android.graphics.Paint;

/**
 * dp and sp to pixels for a context's display. The int results are rounded.
 */
public class DensityUtils {

    private static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static float scaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * density(context));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Not rounded, for text sizes and spacings.
     */
    public static float toPixels(Context context, float dp) {
        return dp * density(context);
    }

    public static float scaleFloat(Context context, float dp) {
        return toPixels(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * scaledDensity(context));
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static float px2sp(Context context, float px) {
        return px / scaledDensity(context);
    }

    /**
     * The baseline that centres the paint's text vertically on centerY.
     */
    public static float getTextBaselineY(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return centerY - (fm.ascent + fm.descent) / 2f;
    }
}
