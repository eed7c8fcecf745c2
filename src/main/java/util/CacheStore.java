package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed from one screen to the next, or kept across recreation, by key in memory.
 */
public class CacheStore {
    private static final Map<String, Object> cache = new HashMap<>();

    public static void put(String key, Object value) {
        synchronized (cache) {
            cache.put(key, value);
        }
    }

    /**
     * With remove, the entry is taken out, so it is read once.
     */
    public static Object get(String key, boolean remove) {
        synchronized (cache) {
            return remove ? cache.remove(key) : cache.get(key);
        }
    }

    /**
     * From API 31 a PendingIntent must say whether it is mutable. Widget intents are filled in by
     * the list items, so they are made mutable.
     */
    public static int adjustFlags(int flags) {
        if (Build.VERSION.SDK_INT >= 31) {
            return flags | PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }

    public static int getPendingFlags() {
        return adjustFlags(PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
