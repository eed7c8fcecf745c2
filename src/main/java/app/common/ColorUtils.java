/*
 * Builds colour drawables for backgrounds, pressed states, ripples and seek bars, and tests
 * whether colours are near black or near white. Every public builder ends in the private shape
 * helper, which makes one filled GradientDrawable. That drawable is used alone or wrapped in a
 * state list, a stroke, a ripple or a layer stack.
 */
package app.common;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

public class ColorUtils {

    public static String toHexString(int color) {
        // Integer.toHexString drops leading zeros, so opaque red 0xFFFF0000 gives "#ffff0000" but
        // 0x00FF0000 gives "#ff0000" with no alpha digits.
        return "#" + Integer.toHexString(color);
    }

    /**
     * 判断是否为黑色（容差范围内）
     */
    public static boolean isBlack(int color) {
        // Red, green and blue must each be 17 or less; alpha is ignored.
        return Color.red(color) <= 17 && Color.green(color) <= 17 && Color.blue(color) <= 17;
    }

    /**
     * 判断是否为白色（容差范围内）
     */
    public static boolean isWhite(int color) {
        return isAboveThreshold(color, 253);
    }

    public static boolean isAboveThreshold(int color, int threshold) {
        // All three channels must reach the threshold. With 253, 0xFFFDFDFD counts as white but
        // 0xFFFCFFFF does not.
        return Color.red(color) >= threshold && Color.green(color) >= threshold && Color.blue(color) >= threshold;
    }

    /**
     * A filled shape; a negative radius gives an oval.
     */
    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        if (radius < 0) {
            drawable.setShape(GradientDrawable.OVAL);
        } else {
            drawable.setCornerRadius(radius);
        }
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Normal colour, and the pressed colour laid over it while pressed.
     */
    private static Drawable selector(int normalColor, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed colour is composited over the normal one, so a translucent pressed colour
        // tints the normal fill. With a normal colour of 0 the result is the pressed colour over
        // transparent.
        int pressed = androidx.core.graphics.ColorUtils.compositeColors(pressedColor, normalColor);
        // The pressed state is added first because a StateListDrawable picks the first matching
        // entry, and the empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, radius));
        drawable.addState(new int[0], shape(normalColor, radius));
        return drawable;
    }

    /**
     * A filled rounded rectangle with a 1dp border.
     */
    private static Drawable stroked(int fillColor, int strokeColor, float radius) {
        GradientDrawable drawable = shape(fillColor, radius);
        // The border width is one dp rounded to pixels, with a minimum of 1. Density 2.75 gives 3
        // px and density 0.75 gives 1 px.
        drawable.setStroke(Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density)), strokeColor);
        return drawable;
    }

    /**
     * A ripple of rippleColor over the normal colour (none for 0).
     */
    public static Drawable createRipple(int normalColor, int rippleColor) {
        // With a normal colour of 0 the ripple has no content layer, so only the ripple shows. The
        // white shape is the mask that bounds it.
        Drawable content = normalColor == 0 ? null : shape(normalColor, 0);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, shape(Color.WHITE, 0));
    }

    public static Drawable createSelector(int normalColor, int pressedColor) {
        return selector(normalColor, pressedColor, 0);
    }

    public static Drawable createSelector(int normalColor, int pressedColor, float radius) {
        return selector(normalColor, pressedColor, radius);
    }

    public static Drawable createCircleDrawable(int normalColor, int pressedColor) {
        // A radius of -1 selects the oval branch of shape.
        return selector(normalColor, pressedColor, -1);
    }

    public static Drawable createRoundedDrawable(int fillColor, int strokeColor, float radius) {
        return stroked(fillColor, strokeColor, radius);
    }

    /**
     * The tint colour laid over the base colour, as one rounded fill.
     */
    public static Drawable createRoundRectDrawable(int tintColor, int baseColor, float radius) {
        return shape(androidx.core.graphics.ColorUtils.compositeColors(tintColor, baseColor), radius);
    }

    // A plain rounded fill, radius first, under the names its callers use.
    public static Drawable createRoundRectDrawable(float radius, int color) {
        return shape(color, radius);
    }

    public static Drawable createRoundedDrawable(float radius, int color) {
        return shape(color, radius);
    }

    /**
     * A SeekBar progress drawable: the track colour, and the progress colour clipped to the level.
     */
    public static Drawable createSliderDrawable(int trackColor, int progressColor, float radius) {
        // ClipDrawable reveals the progress fill from the start edge in proportion to its level,
        // which the progress bar sets.
        Drawable progress = new ClipDrawable(shape(progressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shape(trackColor, radius), progress});
        // These ids let a ProgressBar find its track layer and its progress layer.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
