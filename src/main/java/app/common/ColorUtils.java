package app.common;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Alpha is kept and leading zeros are dropped: 0xFF00FF00 gives "#ff00ff00", 0x0000FF gives
     * "#ff".
     */
    public static String toHexString(int color) {
        return "#" + Integer.toHexString(color);
    }

    /**
     * 判断是否为黑色（容差范围内）
     */
    public static boolean isBlack(int color) {
        // Each RGB channel in 0..17 counts as black; alpha is ignored.
        return Color.red(color) <= 17 && Color.green(color) <= 17 && Color.blue(color) <= 17;
    }

    /**
     * 判断是否为白色（容差范围内）
     */
    public static boolean isWhite(int color) {
        return isAboveThreshold(color, 253);
    }

    /**
     * Inclusive on every channel; alpha is ignored.
     */
    public static boolean isAboveThreshold(int color, int threshold) {
        return Color.red(color) >= threshold && Color.green(color) >= threshold && Color.blue(color) >= threshold;
    }

}
