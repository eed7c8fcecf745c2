/*
 * Builds ColorStateLists and StateListDrawables that share one table of active states. Each
 * builder lists the disabled entry first, the active entries next and the empty catch-all last,
 * because both Android classes pick the first entry whose state set matches.
 */
package utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import app.common.ColorUtils;

/**
 * Colour lists and state drawables. "Active" is pressed, selected, checked or activated; the
 * optional third value is used while the view is disabled.
 */
public class ColorUtils2 {

    /**
     * Each entry holds one state, so a view matches when any single one of these states is on,
     * whatever the others are.
     */
    private static final int[][] ACTIVE_STATES = {
            {android.R.attr.state_pressed},
            {android.R.attr.state_selected},
            {android.R.attr.state_checked},
            {android.R.attr.state_activated}
    };

    public static ColorStateList createColorStateList(int normalColor, int activeColor) {
        // One more slot than the active states, for the empty state set that matches any view.
        int[][] states = new int[ACTIVE_STATES.length + 1][];
        int[] colors = new int[states.length];
        for (int i = 0; i < ACTIVE_STATES.length; i++) {
            states[i] = ACTIVE_STATES[i];
            colors[i] = activeColor;
        }
        // The empty set must come last: placed earlier, it would match before the active entries
        // and hide them.
        states[ACTIVE_STATES.length] = new int[0];
        colors[ACTIVE_STATES.length] = normalColor;
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createColorStateList(int normalColor, int activeColor, int disabledColor) {
        // Two extra slots: the disabled entry in front and the catch-all at the end.
        int[][] states = new int[ACTIVE_STATES.length + 2][];
        int[] colors = new int[states.length];
        // A negative attribute matches when that state is off, so a disabled view that is also
        // pressed gets disabledColor, because this entry is checked first.
        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = disabledColor;
        for (int i = 0; i < ACTIVE_STATES.length; i++) {
            states[i + 1] = ACTIVE_STATES[i];
            colors[i + 1] = activeColor;
        }
        states[states.length - 1] = new int[0];
        colors[states.length - 1] = normalColor;
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createEnabledColorList(int enabledColor, int disabledColor) {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, new int[0]},
                new int[]{disabledColor, enabledColor});
    }

    public static Drawable createRipple(int normalColor, int rippleColor) {
        return ColorUtils.createRipple(normalColor, rippleColor);
    }

    /**
     * The disabled drawable may be null.
     */
    public static Drawable createSelector(Drawable normal, Drawable active, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // Added before the active states so a disabled view shows the disabled drawable even while
        // pressed or selected.
        if (disabled != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (active != null) {
            for (int[] state : ACTIVE_STATES) {
                drawable.addState(state, active);
            }
        }
        // The fallback entry is added last so that the entries before it can match first.
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /**
     * The first drawable while enabled, the second while disabled.
     */
    public static Drawable createPressedDrawable(Drawable enabled, Drawable disabled) {
        // With no active drawable, no pressed or selected entries exist, so the enabled drawable
        // shows in every enabled state.
        return createSelector(enabled, null, disabled);
    }
}
