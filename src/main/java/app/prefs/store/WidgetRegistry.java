/*
 * Process-wide singleton holding hand-off state for widgets being pinned: one provider class and a
 * map of pending updates keyed by widget id. Callers store these values before a pin and take them
 * back once, because each take method removes what it returns. isPinWidgetSupported is a separate
 * static check that combines a manufacturer list with the platform's pin support.
 */
package app.prefs.store;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 待固定的Widget的更新任务。
 */
public class WidgetRegistry {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private volatile static WidgetRegistry instance;

    /**
     * Held until takeProviderClass hands it out once.
     */
    private Class<? extends AppWidgetProvider> providerClass;

    /**
     * 待固定的 Widget 更新任务
     * key为Widget Id, value为PendingUpdate
     */
    private final Map<Integer, PendingUpdate> pendingUpdates = new HashMap<>();

    /**
     * Manufacturers for which pinning is treated as unsupported, compared exactly, ignoring case.
     */
    private static final String[] pinUnsupportedVendors = {"xiaomi", "flyme", "vivo", "coolpad", "oppo"};

    /**
     * updateTime is filled from the third argument of addPendingUpdate.
     */
    public static class PendingUpdate {
        public long updateTime;
        Class<? extends AppWidgetProvider> widgetClass;

        public PendingUpdate(Class<? extends AppWidgetProvider> widgetClass, long updateTime) {
            this.widgetClass = widgetClass;
            this.updateTime = updateTime;
        }
    }

    private WidgetRegistry() {
    }

    public static WidgetRegistry getInstance() {
        if (instance == null) {
            synchronized (WidgetRegistry.class) {
                if (instance == null) {
                    instance = new WidgetRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * An empty manufacturer string counts as restricted. Otherwise Build.MANUFACTURER must equal a
     * listed name, ignoring case; containing one is not enough.
     */
    private static boolean isRestrictedVendor() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return true;
        }
        for (String vendor : pinUnsupportedVendors) {
            if (vendor.equalsIgnoreCase(manufacturer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires an unrestricted manufacturer, Android 8.0 (API 26) or later, and AppWidgetManager
     * reporting that pin requests are supported.
     */
    public static boolean isPinWidgetSupported(Context context) {
        if (isRestrictedVendor()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            return appWidgetManager.isRequestPinAppWidgetSupported();
        }
        return false;
    }

    public void clearPendingUpdates() {
        pendingUpdates.clear();
    }

    /**
     * 取走待固定的 Widget 更新任务
     *
     * @return 取走的任务
     */
    public PendingUpdate takePendingUpdate(int widgetId) {
        // Returns null when no update is pending for widgetId.
        return pendingUpdates.remove(widgetId);
    }

    /**
     * 取走待固定的 Widget Class
     *
     * @return 取走的 Widget Class
     */
    public Class<? extends AppWidgetProvider> takeProviderClass() {
        // A second call returns null until setProviderClass is called again.
        Class<? extends AppWidgetProvider> result = providerClass;
        providerClass = null;
        return result;
    }

    /**
     * 移除指定 Widget 的待固定的更新任务
     *
     * @param appWidgetId 待移除的 Widget Id
     */
    public void removePendingUpdate(int appWidgetId) {
        pendingUpdates.remove(appWidgetId);
    }

    /**
     * 添加一个 Widget 待固定的更新任务
     *
     * @param appWidgetId  Widget Id
     * @param widgetClass  Widget Class
     */
    public void addPendingUpdate(int appWidgetId, Class<? extends AppWidgetProvider> widgetClass, long createdIntId) {
        // Replaces any existing entry for the same widget id.
        pendingUpdates.put(appWidgetId, new PendingUpdate(widgetClass, createdIntId));
    }

    public void setProviderClass(Class<? extends AppWidgetProvider> class1) {
        this.providerClass = class1;
    }
}
