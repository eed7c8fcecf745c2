package app.prefs.store;

import android.net.Uri;
import android.text.TextUtils;

import app.common.RingtonePlayer;
import app.prefs.PreferenceStore;

/**
 * The application's settings. Several names read the same key, e.g. getViewMode, getListMode and
 * getViewType, because callers name the one setting differently.
 */
public class AppSettings extends PreferenceStore {
    /**
     * Sort index used until the user picks one: 1 sorts by modified time.
     */
    private static final int DEFAULT_SORT_INDEX = 1;
    private static volatile AppSettings instance;

    private AppSettings() {
        super("app_preference");
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * The store itself, for callers that keep their own keys in it.
     */
    public static PreferenceStore getPreferenceStore() {
        return getInstance();
    }

    // 排序方式：0 颜色，1 修改时间，2 创建时间，3 提醒时间，4 标题，5 自定义

    /**
     * Callers read the sort index keys ("pref_all_sort_index", ...) through this too, so it shares
     * their default.
     */
    public int getInt(String key) {
        return getSortIndex(key);
    }

    public int getIntPref(String key) {
        return getSortIndex(key);
    }

    public int getSortIndex(String key) {
        return getInt(key, DEFAULT_SORT_INDEX);
    }

    public int getSortMode(String key) {
        return getSortIndex(key);
    }

    public int getSortType(String key) {
        return getSortIndex(key);
    }

    public void setSortIndex(String key, int index) {
        putInt(key, index);
    }

    // 显示方式：0 列表，1 详情，2 网格

    public int getViewMode() {
        return getInt("pref_view_mode", 1);
    }

    public int getListMode() {
        return getViewMode();
    }

    public int getViewType() {
        return getViewMode();
    }

    public void setViewMode(int viewMode) {
        putInt("pref_view_mode", viewMode);
    }

    /**
     * 0 is 12-hour with am/pm, any other value 24-hour.
     */
    public int getTimeFormat() {
        return getInt("pref_time_format", 0);
    }

    public void setTimeFormat(int format) {
        putInt("pref_time_format", format);
    }

    /**
     * Index of the date pattern in AppUtils.buildDatePattern.
     */
    public int getDateFormatIndex() {
        return getInt("pref_date_format", 0);
    }

    public int getDateFormat() {
        return getDateFormatIndex();
    }

    public void setDateFormatIndex(int index) {
        putInt("pref_date_format", index);
    }

    /**
     * 0 Sunday, 1 Monday, 2 Saturday.
     */
    public int getWeekStartDay() {
        return getInt("pref_week_start", 0);
    }

    public int getWeekStart() {
        return getWeekStartDay();
    }

    public void setWeekStartDay(int day) {
        putInt("pref_week_start", day);
    }

    /**
     * Days a trashed note is kept; RetentionConfig clamps it to 0..10000.
     */
    public int getRetentionDays() {
        return getInt("pref_trash_retention_days", 7);
    }

    public int getTrashRetentionDays() {
        return getRetentionDays();
    }

    public void setRetentionDays(int days) {
        putInt("pref_trash_retention_days", days);
    }

    /**
     * 0 deletes notes for good, any other value moves them to the trash.
     */
    public int getDeleteMode() {
        return getInt("pref_delete_mode", 1);
    }

    /**
     * RingtonePlayer.DEFAULT_URI itself when nothing was picked, so callers can tell it apart.
     */
    public Uri getRingtoneUri() {
        String uri = getString("pref_ringtone_uri", null);
        if (TextUtils.isEmpty(uri) || RingtonePlayer.DEFAULT_URI.toString().equals(uri)) {
            return RingtonePlayer.DEFAULT_URI;
        }
        return Uri.parse(uri);
    }

    public void setRingtoneUri(Uri uri) {
        putString("pref_ringtone_uri", uri == null ? null : uri.toString());
    }

    // 默认字体与字号

    public int getTextSize() {
        return getInt("pref_text_size", 16);
    }

    public void setTextSize(int size) {
        putInt("pref_text_size", size);
    }

    public String getFontPath() {
        return getString("pref_font_path", "system");
    }

    public void setFontPath(String path) {
        putString("pref_font_path", path);
    }

    /**
     * Read by the old text spacing migration; RichTextPreferences keeps the value since.
     */
    public float getTextSpace() {
        return getFloat("pref_text_space", 6.0f);
    }

    // 默认笔记背景（FontManager.Settings）

    public int getSettingsTextSize() {
        return getInt("pref_default_cover_id", 0);
    }

    public void setSettingsTextSize(int value) {
        putInt("pref_default_cover_id", value);
    }

    public String getSettingsFontPath() {
        return getString("pref_default_cover_path", null);
    }

    public void setSettingsFontPath(String path) {
        putString("pref_default_cover_path", path);
    }

    public void setLastCoverId(int coverId) {
        putInt("pref_last_cover_id", coverId);
    }

    public boolean isCustomBgColor() {
        return getBoolean("pref_custom_bg_color", false);
    }

    public int getCustomBgColorId() {
        return getInt("pref_custom_bg_color_id", 0);
    }

    /**
     * The materials list of old versions as JSON, read once when the database is migrated.
     */
    public String getMaterialsJson() {
        return getString("pref_materials", null);
    }

    public String getRecentColors() {
        return getString("pref_recent_colors", null);
    }

    public void setRecentColors(String colors) {
        putString("pref_recent_colors", colors);
    }

    // 开关

    public boolean isAutoSync() {
        return getBoolean("pref_auto_sync", true);
    }

    public boolean isAutoSyncEnabled() {
        return isAutoSync();
    }

    public boolean isSyncEnabled() {
        return isAutoSync();
    }

    public void setAutoSync(boolean autoSync) {
        putBoolean("pref_auto_sync", autoSync);
    }

    public boolean isClipboardDetectionEnabled() {
        return getBoolean("pref_clipboard_detection", true);
    }

    public boolean isClipboardDetectEnabled() {
        return isClipboardDetectionEnabled();
    }

    public void setClipboardDetectionEnabled(boolean enabled) {
        putBoolean("pref_clipboard_detection", enabled);
    }

    public int getClipboardHash() {
        return getInt("pref_clipboard_hash", 0);
    }

    public void setClipboardHash(int hash) {
        putInt("pref_clipboard_hash", hash);
    }

    /**
     * Moves checked items of a checklist to its end.
     */
    public boolean isSortCheckedItems() {
        return getBoolean("pref_sort_checked_items", false);
    }

    public boolean isCheckListSortEnabled() {
        return isSortCheckedItems();
    }

    public void setSortCheckedItems(boolean sort) {
        putBoolean("pref_sort_checked_items", sort);
    }

    public boolean isFingerprintLockEnabled() {
        return getBoolean("pref_fingerprint_lock", false);
    }

    public void setFingerprintLockEnabled(boolean enabled) {
        putBoolean("pref_fingerprint_lock", enabled);
    }

    public boolean isUseEnglish() {
        return getBoolean("pref_use_english", false);
    }

    /**
     * The locale override is on while English is chosen.
     */
    public boolean isLocaleEnabled() {
        return isUseEnglish();
    }

    public void setUseEnglish(boolean useEnglish) {
        putBoolean("pref_use_english", useEnglish);
    }

    /**
     * The quick-note notification; off until the user turns it on.
     */
    public boolean isNotificationEnabled() {
        return getBoolean("pref_notification", false);
    }

    public boolean isNotificationBarEnabled() {
        return isNotificationEnabled();
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean("pref_notification", enabled);
    }

    public boolean isPrivacyTipEnabled() {
        return getBoolean("pref_privacy_tip", true);
    }

    public void setPrivacyTipEnabled(boolean enabled) {
        putBoolean("pref_privacy_tip", enabled);
    }

    public boolean isShowUnlockDialog() {
        return getBoolean("pref_show_unlock_dialog", true);
    }

    public void setShowUnlockDialog(boolean show) {
        putBoolean("pref_show_unlock_dialog", show);
    }

    public boolean isShowWelcome() {
        return getBoolean("pref_show_welcome", true);
    }

    public void setShowWelcome(boolean show) {
        putBoolean("pref_show_welcome", show);
    }

    public boolean isWidgetRefreshNeeded() {
        return getBoolean("pref_widget_refresh", true);
    }

    public void setWidgetRefreshNeeded(boolean needed) {
        putBoolean("pref_widget_refresh", needed);
    }

    public void setWidgetsMigrated(boolean migrated) {
        putBoolean("pref_widgets_migrated", migrated);
    }

    public void setNoteListEmpty(boolean empty) {
        putBoolean("pref_note_list_empty", empty);
    }

    // 同步

    public long getLastSyncTime() {
        return getLong("pref_last_sync_time", 0L);
    }

    public void setLastSyncTime(long time) {
        putLong("pref_last_sync_time", time);
    }

    public long getLocalRevision() {
        return getLong("pref_local_revision", 0L);
    }

    public void setLocalRevision(long revision) {
        putLong("pref_local_revision", revision);
    }

    // 版本与迁移

    /**
     * The version the data was last migrated to; setDataVersion writes it.
     */
    public int getLastVersionCode() {
        return getInt("pref_data_version", 0);
    }

    public void setDataVersion(int version) {
        putInt("pref_data_version", version);
    }

    public void setPendingFlag(int flag) {
        putInt("pref_pending_flag", flag);
    }

    /**
     * Backup password of old versions; DataMigration moves it to SettingsStore.
     */
    public String getBackupPassword() {
        return getString("pref_backup_password", null);
    }

    public String getBackupHint() {
        return getString("pref_backup_hint", null);
    }

    public String getBackupKey() {
        return getString("pref_backup_key", null);
    }

    /**
     * "remaining:wallClockMillis" of the running countdown, or "" when none runs.
     */
    public String getTickData() {
        return getString("pref_tick_data", null);
    }

    public void setTickData(String data) {
        putString("pref_tick_data", data);
    }
}
