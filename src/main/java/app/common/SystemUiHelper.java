/*
 * Sets and clears system UI visibility flags on an activity's decor view, and sets the colour of
 * its navigation bar.
 */
package app.common;

import android.app.Activity;
import android.view.View;

public class SystemUiHelper {

    public static void addSystemUiFlags(Activity activity, int flags) {
        addViewFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void addViewFlags(View decorView, int flags) {
        // ORs the flags into the current value, so flags that are already set stay set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
    }

    public static void removeSystemUiFlags(Activity activity, int flags) {
        removeViewFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void removeViewFlags(View decorView, int flags) {
        // Clears only the given bits: a current value of 0x6 with flags 0x4 leaves 0x2.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~flags));
    }

    /**
     * Each toggle adds or removes only its own flag and leaves the other visibility bits
     * untouched.
     */
    public static void setFullscreen(Activity activity, boolean enable) {
        if (enable) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void setImmersiveSticky(Activity activity, boolean enable) {
        if (enable) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }
}
