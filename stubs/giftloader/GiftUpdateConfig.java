// Stands in for the maker's in-house app-wall SDK's update timing, not served here: kept in memory only.
package giftloader;

public class GiftUpdateConfig {
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final long SUB_UPDATE_INTERVAL = 60 * 60 * 1000L;
    private static volatile long lastUpdateTime;

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    static void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    public static long getUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    public static long getSubUpdateInterval() {
        return SUB_UPDATE_INTERVAL;
    }
}
