/*
 * Rate-limits actions with one process-wide timestamp. A call is allowed only when more than the
 * interval has passed since the last allowed call, whichever caller made it.
 */
package app.common;

import android.os.SystemClock;

public class ClickThrottle {
    private static long lastTickTime = 0;

    public static boolean allow() {
        return allow(680L);
    }

    /**
     * The same shared window, with a length of the caller's.
     */
    public static boolean allow(long interval) {
        long currentTime = SystemClock.elapsedRealtime();
        // The comparison is strictly greater: with 680 ms, a call exactly 680 ms after the last
        // allowed one is refused. A refused call does not move the window.
        if (currentTime - lastTickTime > interval) {
            lastTickTime = currentTime;
            return true;
        } else {
            return false;
        }
    }
}
