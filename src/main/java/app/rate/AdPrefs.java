/*
 * Keeps ad and rate-prompt settings in one lazily opened preference store, and every accessor goes
 * through getPrefs. applyConfig writes remote interval, interstitial, banner, gift and click
 * values in one batch. The per-name readers rebuild the same key prefixes it writes. The max click
 * count is cached in memory, and applyConfig clears that cache.
 */
package app.rate;

import config.AdConfig;

import utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.PreferenceStore;

import ads.IntervalConfig;

public class AdPrefs {
    private static PreferenceStore prefs;

    private static PreferenceStore getPrefs() {
        // Double-checked locking: the second null test inside the lock stops two threads from each
        // opening a store and repeating the key removal.
        if (prefs == null)
            synchronized (AdPrefs.class) {
                if (prefs == null) {
                    PreferenceStore preference = new PreferenceStore("preference_advertisement");
                    prefs = preference;
                    // Runs once per process, when the store is first opened, so these three rate
                    // keys are cleared before any read.
                    preference.remove("preference_key_adv_rate_again", "preference_key_rate_dialog_count", "rate_reset_count");
                }
            }
        return prefs;
    }

    public static boolean isAdvRateEnabled() {
        return getPrefs().getBoolean("preference_key_adv_rate", true);
    }

    public static void setAdvRateEnabled(boolean enabled) {
        getPrefs().putBoolean("preference_key_adv_rate", enabled);
    }

    public static boolean isFirstStart() {
        return getPrefs().getBoolean("preference_key_adv_first_start", true);
    }

    public static void setFirstStart(boolean firstStart) {
        getPrefs().putBoolean("preference_key_adv_first_start", firstStart);
    }

    public static int getAppOpenCount() {
        return getPrefs().getInt("app_open_count", 0);
    }

    public static void setAppOpenCount(int count) {
        getPrefs().putInt("app_open_count", count);
    }

    public static int getGiftDialogIntervalCount() {
        return getPrefs().getInt("gift_dialog_interval_count", 0);
    }

    /**
     * -1 means not loaded yet; applyConfig resets it so the next read goes back to the store.
     */
    private static int cachedMaxClickCount = -1;

    public static int getMaxClickCount() {
        int num = cachedMaxClickCount;
        if (num == -1)
            num = getPrefs().getInt("max_click_count", 3);
        cachedMaxClickCount = num;
        return num;
    }

    /**
     * Keys are the plain concatenation written by applyConfig: name "home" with type "main" reads
     * "interval_homemain".
     */
    public static int getIntervalCount(String name, String type, int defaultValue) {
        return getPrefs().getInt("interval_" + name + type, defaultValue);
    }

    public static boolean isInterstitialFlagSet(String name, boolean defaultValue) {
        // A stored value below zero counts as absent. Otherwise only bit 0 matters, so 3 gives
        // true and 2 gives false.
        int flags = getPrefs().getInt("interstitial_" + name + "flags", -1);
        if (flags >= 0)
            return (flags & 1) != 0;
        return defaultValue;
    }

    public static boolean isBannerEnabled(String name, int value, boolean defaultValue) {
        String key = "banner_" + name;
        PreferenceStore prefs = getPrefs();
        // A missing key yields the default, while a present key that holds no matching number
        // yields false.
        if (!prefs.contains(key))
            return defaultValue;
        String stored = prefs.getString(key, null);
        if (stored != null) {
            // the stored value holds numbers separated by non-digit characters
            String[] parts = stored.split("\\D+");
            for (String part : parts) {
                // With stored "1,4,7" the parts are 1, 4 and 7, so value 4 returns true and 5
                // returns false.
                if (value == StringUtils.parseInt(part, -1))
                    return true;
            }
        }
        return false;
    }

    public static void applyConfig(AdConfig config) {
        List<IntervalConfig> list = config.getIntervals();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        for (IntervalConfig intervalConfig : list) {
            hashMap.put("interval_" + intervalConfig.getName() + "main", Integer.valueOf(intervalConfig.getMainInterval()));
            hashMap.put("interval_" + intervalConfig.getName() + "extra", Integer.valueOf(intervalConfig.getExtraInterval()));
            hashMap.put("interstitial_" + intervalConfig.getName() + "flags", Integer.valueOf(intervalConfig.getFlags()));
            hashMap.put("banner_" + intervalConfig.getName(), intervalConfig.getBanner());
        }
        // A negative gift count leaves the stored value as it was.
        if (config.getGiftDialogIntervalCount() >= 0)
            hashMap.put("gift_dialog_interval_count", Integer.valueOf(config.getGiftDialogIntervalCount()));
        hashMap.put("max_click_count", Integer.valueOf(config.getMaxClickCount()));
        // All keys go to the store in one putAll call.
        getPrefs().putAll(hashMap);
        cachedMaxClickCount = -1;
    }
}
