/*
 * Drives the progress dialog from BackupCallback events. onProgress starts a 300 ms animation from
 * the stored value to the new one, and each frame writes its value back through updateProgress,
 * which shows it on the dialog when visible. The dialog's cancel action sets the flag that
 * isCancelled returns, which BackupStream polls between steps. Subclasses assign the dialog and
 * manage the running state.
 */
package app.backup3;

import android.animation.ValueAnimator;
import android.content.Context;

import app.dialog.BackupProgressDialog;

/**
 * 管理备份或恢复过程中的进度对话框、取消状态和动画百分比更新。
 *
 */
public abstract class ProgressController
        implements ValueAnimator.AnimatorUpdateListener,
        BackupProgressDialog.CancelCallback,
        BackupCallback {
    /** 当前保存的百分比数值，后续步骤会继续读取或刷新它。 */
    protected int progress = 0;

    /** 当前备份或恢复流程是否已收到用户取消请求，用于通知后台任务尽快停止。 */
    protected boolean cancelled;

    /** 当前任务是否正在运行，完成或失败时清除。 */
    protected boolean running = false;

    /** 当前导出或恢复流程的进度对话框。 */
    protected BackupProgressDialog dialog;

    /** 为进度条提供补间动画，让百分比变化更平滑。 */
    private final ValueAnimator animator = new ValueAnimator();

    public ProgressController() {
        animator.addUpdateListener(this);
        animator.setDuration(300);
    }

    /**
     * 响应进度对话框的取消操作并通知任务中断。
     */
    @Override
    public void onCancel() {
        cancelled = true;
    }

    /**
     * 返回是否已收到取消请求。
     *
     * @return true 表示应当停止后续执行；false 表示任务仍可继续。
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 在任务完成后清除等待状态。
     *
     * @param context 当前调用者提供的上下文。
     * @param cancelled true 表示任务已被取消。
     */
    @Override
    public void onFinished(Context context, boolean cancelled) {
        running = false;
    }

    /**
     * 在任务失败时取消当前等待状态并关闭进行中的对话框。
     *
     * @param context 当前调用者提供的上下文。
     * @param exception 导致任务失败的异常对象。
     */
    @Override
    public void onFailed(Context context, Exception exception) {
        running = false;
        // Requires dialog to be assigned before a failure is reported.
        dialog.dismiss();
    }

    /**
     * 以动画方式展示新的进度。
     *
     * @param progress 当前进度值，使用 0 到 100 之间的百分比。
     */
    @Override
    public void onProgress(int progress) {
        animateProgress(progress);
    }

    /**
     * 保存最新的进度值，对话框显示时同步刷新。
     *
     * @param progress 当前进度值，使用 0 到 100 之间的百分比。
     */
    protected void updateProgress(int progress) {
        this.progress = progress;
        if (dialog != null && dialog.isShowing()) {
            dialog.setProgress(progress);
        }
    }

    /**
     * 从当前进度以动画方式过渡到给定进度，进度不会回退。
     *
     * @param progress 当前进度值，使用 0 到 100 之间的百分比。
     */
    public void animateProgress(int progress) {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            // Starts from the last value a frame stored and never moves backwards: at 40, a report
            // of 30 animates 40 to 40, and a report of 120 animates 40 to 100. Cancelling the
            // running animation first lets quick reports chain on from wherever the previous one
            // had reached.
            int start = Math.max(0, Math.min(100, this.progress));
            int end = Math.min(100, progress);
            end = Math.max(start, end);
            animator.setIntValues(start, end);
            animator.start();
        }
    }

    /**
     * 接收动画帧并把当前数值同步到进度对话框。
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // setIntValues makes the animated value an Integer, so the cast holds.
        int current = (Integer) animation.getAnimatedValue();
        updateProgress(current);
    }
}
