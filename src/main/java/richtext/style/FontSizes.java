package richtext.style;

import app.theme2.ThemeConfig;

/**
 * The selectable text sizes in ascending order, as in ThemeConfig.fontSizes.
 */
public final class FontSizes {
    public static final Integer[] SIZES = new Integer[ThemeConfig.fontSizes.length];

    static {
        for (int i = 0; i < SIZES.length; i++) {
            SIZES[i] = ThemeConfig.fontSizes[i];
        }
    }

    public static float sizeAt(int index) {
        return SIZES[index];
    }
}
