package app.util;

import android.os.Build;

public class SdkVersions {

    public static boolean isAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * From Android 10 the system has a dark theme the app can follow.
     */
    public static boolean supportsDarkMode() {
        return isAtLeast(29);
    }

    public static boolean hasSystemNightMode() {
        return isAtLeast(29);
    }

    /**
     * From Android 7 file:// uris may not leave the app, so files are shared through a provider.
     */
    public static boolean supportsFileProvider() {
        return isAtLeast(24);
    }
}
