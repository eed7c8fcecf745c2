/*
 * Keeps a process-wide retention period in days, clamped to 0–10000, and turns it into a cutoff
 * time.
 */
package app.database.upgrade;

import app.prefs.store.AppSettings;

// 保留期配置类
public class RetentionConfig {
	private static int retentionDays = 7; // 默认保留7天

	public static void setRetentionDays(int days, boolean persist) {
		if (days < 0) {
			days = 0;
		} else if (days > 10000) {
			days = 10000;
		}
		retentionDays = days;
		if (persist) {
			AppSettings.getInstance().setRetentionDays(days); // 持久化保留期设置
		}
	}

	public static long getCutoffTimeMillis() {
		// The default of 7 gives now minus 604800000 ms.
		return System.currentTimeMillis() - (long) retentionDays * 86400000L; // 计算截止时间
	}
}
