package app.common;

import android.os.SystemClock;

public class ClickThrottle {
    private static long lastTickTime = 0;

    /**
     * Allows one call per 680 ms window, shared by all callers. Only an allowed call restarts the
     * window.
     */
    public static boolean allow() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastTickTime > 680L) {
            lastTickTime = currentTime;
            return true;
        } else {
            return false;
        }
    }
}
