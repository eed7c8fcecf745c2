package app.backup3;

import android.content.Context;

/**
 * 备份或恢复过程中的进度、异常和完成回调。
 *
 */
public interface BackupCallback {
    /**
     * 判断当前任务是否已经被用户或外部流程取消。
     *
     * @return true 表示应当停止后续执行；false 表示任务仍可继续。
     */
    boolean isCancelled();

    /**
     * 在任务完成后调用，用于收尾 UI 或通知其他组件。
     *
     * @param context 当前调用者提供的上下文。
     * @param cancelled true 表示任务已被取消。
     */
    void onFinished(Context context, boolean cancelled);

    /**
     * 在任务失败时接收异常并执行错误处理。
     *
     * @param context 当前调用者提供的上下文。
     * @param exception 导致任务失败的异常对象。
     */
    void onFailed(Context context, Exception exception);

    /**
     * 接收任务执行过程中的进度信息。
     *
     * @param progress 当前进度值，使用 0 到 100 之间的百分比。
     */
    void onProgress(int progress);
}
