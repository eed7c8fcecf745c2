package util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Perceived brightness (ITU-R BT.601 weights) of at least half; alpha is ignored.
     */
    public static boolean isLightColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 127.5;
    }

    public static boolean isLight(int color) {
        return isLightColor(color);
    }

    /**
     * Whether a bar colour is light, so the bar needs dark icons.
     */
    public static boolean hasFlag(int color) {
        return isLightColor(color);
    }
}
