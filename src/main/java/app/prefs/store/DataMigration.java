/*
 * Runs data migration steps when the app version changes, then records the current version as the
 * data version. Crossing version 230 copies the backup password, hint and key from AppSettings
 * into SettingsStore and sets pending flag 8.
 */
package app.prefs.store;

import android.text.TextUtils;

import app.util.Logger2;

/**
 * 数据迁移相关逻辑。
 */
public class DataMigration {

    private static void backupPasswordIfNeeded() {
        String password = AppSettings.getInstance().getBackupPassword();
        String hint = AppSettings.getInstance().getBackupHint();
        String key = AppSettings.getInstance().getBackupKey();
        // All three values must be non-empty. If any one is missing, nothing is copied and only a
        // debug line is logged.
        if (!TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(hint)
                && !TextUtils.isEmpty(key)) {
            SettingsStore.getInstance().setBackupPassword(password);
            SettingsStore.getInstance().setBackupHint(hint);
            SettingsStore.getInstance().setBackupType(0);
            SettingsStore.getInstance().setBackupKey(key);
        } else {
            Logger2.logDebug("devlog", "密码或者密保没有设置，不用备份密码");
        }
    }

    /**
     * 版本升级时的数据迁移处理
     */
    public static void onVersionUpgrade(int previousVersion, int currentVersion) {
        if (previousVersion < 230 && currentVersion >= 230) {
            backupPasswordIfNeeded();
        }
        if (previousVersion < 230 && currentVersion >= 230) {
            AppSettings.getInstance().setPendingFlag(8);
        }
        // Written on every call, whether or not a step ran. For example, 229 to 230 runs both
        // steps, while 230 to 231 runs neither.
        AppSettings.getInstance().setDataVersion(currentVersion);
    }
}
