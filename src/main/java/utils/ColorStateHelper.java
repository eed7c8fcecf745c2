package utils;

import android.content.res.ColorStateList;

public class ColorStateHelper {

    /**
     * Pressed takes pressedColor, selected takes selectedColor, any other state normalColor.
     */
    public static ColorStateList create(int normalColor, int selectedColor, int pressedColor) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{pressedColor, selectedColor, normalColor});
    }
}
