/*
 * Sizes status-bar spacer views and styles the system bars of an activity's window. Spacer methods
 * read the status-bar height from ScreenUtils and write it into the view's layout params, and the
 * nine short aliases all forward to setStatusBarSpace. The window methods read the decor view's
 * system UI flags, change some of them and write them back, so flags set elsewhere survive.
 * setTranslucent lays content behind transparent bars, apply sets explicit colors and icon styles,
 * and configureWindow and the setBarStyle family route into these two.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar styling. A light bar here means the system draws dark icons on it.
 */
public class StatusBarHelper {

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    /**
     * Gives the spacer view the height of the status bar, so content drawn behind a translucent
     * status bar starts below it. A null view is ignored.
     */
    public static void setStatusBarSpace(View view) {
        if (view == null) {
            return;
        }
        // The height comes from the platform's status_bar_height dimension and is 0 when that is
        // missing, which collapses the spacer.
        int height = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has not yet been added to a parent has no params; a new MATCH_PARENT set is
        // made so the height still applies.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        // Setting the params again is needed even when they were changed in place, because it is
        // what schedules a new layout with the new height.
        view.setLayoutParams(params);
    }

    public static void setupStatusBarSpace(View view) {
        setStatusBarSpace(view);
    }

    public static void applyStatusBarSpace(View view) {
        setStatusBarSpace(view);
    }

    public static void applyStatusBarHeight(View view) {
        setStatusBarSpace(view);
    }

    public static void setStatusBarHeight(View view) {
        setStatusBarSpace(view);
    }

    public static void applyStatusBarPadding(View view) {
        setStatusBarSpace(view);
    }

    public static void adjustSpace(View view) {
        setStatusBarSpace(view);
    }

    public static void fitStatusBar(View view) {
        setStatusBarSpace(view);
    }

    public static void fitStatusBarSpace(View view) {
        setStatusBarSpace(view);
    }

    public static void setup(View view) {
        setStatusBarSpace(view);
    }

    /**
     * Lets the window content draw behind a transparent status bar and, with navigationBar, behind
     * a transparent navigation bar.
     */
    public static void setTranslucent(Activity activity, boolean statusBar, boolean navigationBar) {
        Window window = activity.getWindow();
        // A bar color set with setStatusBarColor or setNavigationBarColor has no effect while the
        // matching translucent flag is set, so both are cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Starting from the current flags keeps any flags unrelated to the requested bars.
        int flags = decorView.getSystemUiVisibility();
        if (statusBar) {
            // LAYOUT_STABLE keeps the insets the content sees constant when the bars show or hide,
            // and LAYOUT_FULLSCREEN lets the content start at the top of the screen behind the
            // status bar.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (navigationBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * The window draws behind a transparent status bar; the navigation bar keeps its place unless
     * drawBehindNavigation is set.
     */
    public static void configureWindow(Activity activity, boolean drawBehindNavigation, boolean drawBehindStatus) {
        // The argument order differs: configureWindow takes the navigation choice first,
        // setTranslucent takes the status choice first.
        setTranslucent(activity, drawBehindStatus, drawBehindNavigation);
    }

    public static void setBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor,
                                   boolean lightNavigationBar, int navigationBarColor) {
        // translucent is false, so no layout flags are added here; flags added earlier by
        // setTranslucent are not removed either.
        apply(activity.getWindow(), lightStatusBar, statusBarColor, false, lightNavigationBar, navigationBarColor);
    }

    public static void applySystemBars(Activity activity, boolean lightStatusBar, int statusBarColor,
                                       boolean lightNavigationBar, int navigationBarColor) {
        setBarStyle(activity, lightStatusBar, statusBarColor, lightNavigationBar, navigationBarColor);
    }

    public static void applySystemBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor,
                                           boolean lightNavigationBar, int navigationBarColor) {
        setBarStyle(activity, lightStatusBar, statusBarColor, lightNavigationBar, navigationBarColor);
    }

    /**
     * Sets both bar colors and icon styles. With translucent the content is also laid out behind
     * the status bar.
     */
    public static void apply(Window window, boolean lightStatusBar, int statusBarColor, boolean translucent,
                             boolean lightNavigationBar, int navigationBarColor) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (translucent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // setFlag clears as well as sets, so asking for a dark bar removes a light style applied
        // before.
        flags = setFlag(flags, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightStatusBar);
        // The light navigation bar flag exists only from API 26; on older versions the navigation
        // icon style is left as it is.
        if (Build.VERSION.SDK_INT >= 26) {
            flags = setFlag(flags, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, lightNavigationBar);
        }
        decorView.setSystemUiVisibility(flags);
    }

    private static int setFlag(int flags, int flag, boolean on) {
        // With flags 0b0110 and flag 0b0010, on gives 0b0110 unchanged and off gives 0b0100.
        return on ? flags | flag : flags & ~flag;
    }
}
