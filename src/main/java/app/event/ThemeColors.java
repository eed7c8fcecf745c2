/*
 * Maps a light-mode flag to a fixed color int for each tint role: black with a role-specific alpha
 * when light, and white with its own alpha when dark. For example, getPrimaryTint gives 0x1A000000
 * (alpha 26 of 255) when light and 0x26FFFFFF (alpha 38) when dark.
 */
package app.event;

public class ThemeColors {

    public static int getPrimaryTint(boolean lightMode) {
        if (lightMode) {
            return 0x1A000000;
        } else {
            return 0x26FFFFFF;
        }
    }

    public static int getDimTint(boolean lightMode) {
        if (lightMode) {
            return 0x4D000000;
        } else {
            return 0x60FFFFFF;
        }
    }

    public static int getRippleTint(boolean lightMode) {
        if (lightMode) {
            return 0x66000000;
        } else {
            return 0x80FFFFFF;
        }
    }

    public static int getDisabledTint(boolean lightMode) {
        if (lightMode) {
            return 0xDE000000;
        } else {
            // The dark disabled tint is fully opaque white.
            return 0xFFFFFFFF;
        }
    }

    public static int getHoverTint(boolean lightMode) {
        if (lightMode) {
            return 0x66000000;
        } else {
            return 0x4DFFFFFF;
        }
    }

    public static int getPressedTint(boolean lightMode) {
        if (lightMode) {
            return 0x8A000000;
        } else {
            return 0xB3FFFFFF;
        }
    }
}
