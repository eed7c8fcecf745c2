package app.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times, and measures how long a piece of work took (logged while Logger2 is on).
 */
public class DateFormatter {
    private static long startTime;

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * A duration in milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static void begin() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static void end(String tag) {
        Logger2.log(tag, "elapsed " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }

    public static void startTiming() {
        begin();
    }

    public static void logElapsed(String tag) {
        end(tag);
    }
}
