package app.util;

import android.util.Log;

/**
 * The app's log switch and log calls. Messages below error level are written only while the
 * switch is on; errors are always written.
 */
public class Logger2 {

    /**
     * The switch; the application sets it at start.
     */
    public static boolean debug = false;

    /**
     * Older names of the same switch, read once when this class loads.
     */
    public static boolean DEBUG = debug;
    public static boolean enabled = debug;
    public static boolean isDebug = debug;

    private static boolean on() {
        return debug || DEBUG || enabled || isDebug;
    }

    public static void log(String tag, String msg) {
        if (on()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (on()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, Throwable e) {
        if (on()) {
            Log.d(tag, String.valueOf(e), e);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void logError(String msg) {
        error("Logger2", msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, Throwable e) {
        error(tag, e);
    }

    public static void logException(String tag, Throwable e) {
        error(tag, e);
    }
}
