/*
 * Supplies what a backup run needs: a timestamped file name, a default path in the app backup
 * directory, the backup handler (a LocalConfigBackup bound to the given callback), and a proxy
 * that moves callback delivery onto the main thread. The proxy sits between a BackupStream working
 * on any thread and a callback that may touch UI. Cancellation queries are answered at once on the
 * calling thread. Finish, failure and progress events are queued to the main looper and reach the
 * wrapped callback later, in the order they were posted.
 */
package app.backup3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.AppStorage;
import app.common.AppUtils;

/**
 * 应用内部备份实现的默认选择入口。
 *
 */
public class BackupFactory {
    /**
     * 生成带时间戳的标准备份文件名。
     *
     * @return 返回用于落地保存的文件名称。
     */
    public static String backupFileName() {
        return "QuickNotes_" + AppUtils.createTimestampName() + ".nbkp";
    }

    /**
     * 创建默认的备份策略实例。
     *
     * @return 返回当前可用的 BackupStream 处理器。
     */
    public static BackupStream<?, ?> createBackupHandler(BackupCallback callback) {
        return new LocalConfigBackup(callback);
    }

    /**
     * 返回当前备份导出默认使用的文件路径。
     *
     * @return 返回导出默认使用的文件路径。
     */
    public static String backupFilePath() {
        // No separator is inserted, so the name lands inside the backup directory only when the
        // directory string already ends with one.
        return AppStorage.getBackupDir() + backupFileName();
    }

    /**
     * 把任意线程触发的回调结果切换到主线程执行，避免直接操作 UI。
     *
     */
    public static final class CallbackMainThreadProxy implements BackupCallback {
        /** 主线程 Handler，用于派发回调。 */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /** 被转发到主线程的原始回调。 */
        private BackupCallback callback;

        /**
         * 创建 CallbackMainThreadProxy 实例。
         *
         */
        public CallbackMainThreadProxy(BackupCallback callback) {
            super();
            this.callback = callback;
        }

        /**
         * 判断当前任务是否已经被用户或外部流程取消。
         *
         * @return true 表示应当停止后续执行；false 表示任务仍可继续。
         */
        @Override
        public boolean isCancelled() {
            // Answered synchronously on the caller's thread instead of being posted, because the
            // worker needs the value right away; a null target means the task never counts as
            // cancelled.
            return callback != null ? callback.isCancelled() : false;
        }

        /**
         * 在主线程转发完成回调。
         *
         * @param context 当前调用者提供的上下文。
         * @param cancelled true 表示任务已被取消。
         */
        @Override
        public void onFinished(Context context, boolean cancelled) {
            // The null check runs inside the posted block on the main thread, so with a null
            // target every forwarded event becomes a no-op.
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onFinished(context, cancelled);
                }
            });
        }

        /**
         * 在主线程转发失败回调。
         *
         * @param context 当前调用者提供的上下文。
         * @param exception 导致任务失败的异常对象。
         */
        @Override
        public void onFailed(Context context, Exception exception) {
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onFailed(context, exception);
                }
            });
        }

        /**
         * 在主线程转发进度回调。
         *
         * @param progress 当前进度值，使用 0 到 100 之间的百分比。
         */
        @Override
        public void onProgress(int progress) {
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            });
        }
    }
}
