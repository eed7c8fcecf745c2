package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A tablet is a device whose smallest width is at least 600 dp, in any orientation.
     */
    public static boolean isTablet(Configuration configuration) {
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet(Context context) {
        return isTablet(context.getResources().getConfiguration());
    }

    public static boolean isLargeScreen(Configuration configuration) {
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen(Context context) {
        return isLargeScreen(context.getResources().getConfiguration());
    }

    /**
     * Wide means the current width is at least 600 dp, so a phone in landscape counts too.
     */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The width the screen has in portrait, which is the shorter side.
     */
    public static int getContentWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Images are loaded no larger than the longer side of the screen.
     */
    public static int getImageSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * With real, the whole display including the system bars is measured. Without landscape the
     * shorter side comes first (e.g. {1080, 2400}), otherwise the longer one.
     */
    public static int[] getScreenSize(Context context, boolean real, boolean landscape) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (real) {
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        int min = Math.min(dm.widthPixels, dm.heightPixels);
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        return landscape ? new int[]{max, min} : new int[]{min, max};
    }

    /**
     * The given part of the screen width the configuration describes.
     */
    public static int getWidthByRatio(Context context, Configuration configuration, float ratio) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = configuration.screenWidthDp > 0 ? (int) (configuration.screenWidthDp * density)
                : getScreenWidth(context);
        return (int) (width * ratio);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * True when the display is taller or wider than the window area, i.e. the system draws a
     * navigation bar.
     */
    public static boolean hasNavigationBar(Context context) {
        if (!(context instanceof Activity)) {
            return getNavigationBarHeight(context) > 0;
        }
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics visible = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(visible);
        return real.widthPixels > visible.widthPixels || real.heightPixels > visible.heightPixels;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
