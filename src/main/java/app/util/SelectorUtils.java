/*
 * Thin wrappers that pass their arguments unchanged to ColorUtils2 to build a state-dependent
 * drawable or colour list.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import utils.ColorUtils2;

public class SelectorUtils {

    public static Drawable createSelector(Drawable normal, Drawable active, Drawable disabled) {
        return ColorUtils2.createSelector(normal, active, disabled);
    }

    public static ColorStateList resolveColor(int normalColor, int activeColor) {
        return ColorUtils2.createColorStateList(normalColor, activeColor);
    }
}
