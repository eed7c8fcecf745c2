/*
 * A small, non-cancelable themed dialog that drives the shared AudioRecorder singleton. The mic
 * button starts, pauses or resumes recording once permission is granted. The finish button stops
 * and closes, and cancel, back or Escape ask before discarding. The dialog registers itself as the
 * recorder's listener when its view is created and clears that in onDestroyView. While registered,
 * progress callbacks update the duration label and waveform, and state callbacks swap the mic icon
 * and label. A finished result has its duration resolved on the IO executor and is inserted into
 * the editor from the main thread through InsertRecordRunnable, while waveform data survives
 * recreation through CacheStore and recording stops at a two-hour cap.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.prisario.richeditorlibrary.view.RecordWaveView;
import com.task.notes.R;

import audio.AudioRecorder;

import app.executor.ThreadPools;
import app.common.DialogHelper;
import dialog.DialogUtils;
import app.event.Theme;
import app.event.ThemeManager;

import util.CacheStore;
import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.DensityUtils;
import app.executor.MainThreadHandler;
import utils.ToastUtils;

import ui.dialog.ThemedFragment;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;

public class RecordDialog extends ThemedFragment implements View.OnClickListener, AudioRecorder.RecorderListener, DialogInterface.OnKeyListener {


     /**
        * 在 xml 中使用的时长截面
        */
       private TextView durationView;

       /**
        * 在 xml 中使用的波形图
        */
       private RecordWaveView waveView;

       /**
        * 在 xml 中使用的录制按钮（麦克风样式/暂停样式）
        */
       private AppCompatImageView micButton;

       /**
        * 在 xml 中使用的录制文字（Record / Pause）
        */
       private TextView micLabel;

       /**
        * Last whole second written to durationView. It starts at -1 so the first progress callback
        * writes the label, and later callbacks within the same second skip the setText.
        */
       private int lastSeconds = -1;

    @Override
    protected boolean isFullscreen() {
        return false;
    }

    /**
     * Styles views by the tag passed as param, choosing colors from whether the theme background
     * is light. Each recognized tag returns true even when its view is not a TextView and nothing
     * is set, and any other tag goes to the parent.
     */
    @Override
    public boolean applyTo(Theme theme, Object param, View view) {
        if ("RecordWaveView".equals(param)) {
            view.setBackground(ColorUtils.createRoundedDrawable(
                    DensityUtils.dp2px(activity, 12f),
                    theme.isLightBackground() ? 0x0D000000 : 0x0DFFFFFF));
            return true;
        } else if ("btn".equals(param)) {
            view.setBackground(ColorUtils.createSelector(
                    theme.isLightBackground() ? 0x0D000000 : 0x0DFFFFFF, theme.getSurfaceColor()));
            return true;
        } else if ("micBtn".equals(param)) {
            view.setBackground(ColorUtils.createSelector(
                    theme.getLinkColor(), 0x26000000));
            return true;
        } else if ("btnText".equals(param)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightBackground() ? 0x66000000 : 0x66FFFFFF);
            }
            return true;
        } else if ("recordBtnText".equals(param)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils2.createColorStateList(theme.isLightBackground() ? 0x66000000 : 0x66FFFFFF, 0xFFFF0000));
            }
            return true;
        }
        return super.applyTo(theme, param, view);
    }

    @Override
    public void onFinished(String text, int durationMs) {
                // Only a NoteEditActivity host gets the recording. The activity and this dialog
                // are captured in locals, getFileDuration runs on the IO executor, and the insert
                // is posted to the main-thread handler so insertLink does not run on the IO
                // thread.
                BaseActivity activity = this.activity;
                if (activity instanceof NoteEditActivity) {
                    RecordDialog recordDialog = this;
                    ThreadPools.getIoExecutor().execute(() -> {
                        int durationSeconds = AudioRecorder.getFileDuration(text, durationMs);
                        MainThreadHandler.getInstance().post(new InsertRecordRunnable(recordDialog, activity, text, durationSeconds));
                    });
                }
    }

    @Override
    public void onRecordingChanged(boolean isRecording) {
                // While recording, this shows the pause icon and recording label and marks the
                // label selected. Otherwise it shows the mic icon and pause label, unselected.
                micButton.setImageResource(isRecording ? R.drawable.ic_record_pause : R.drawable.ic_record_mic);
                micLabel.setText(isRecording ? R.string.recording : R.string.pause);
                micLabel.setSelected(isRecording);
    }

    @Override
    public void onProgress(int durationMs, float amplitude) {
        // Integer division truncates to whole seconds, e.g. 7189999 ms gives 7189 s.
        int seconds = durationMs / 1000;
                boolean shouldStop = false;
                // 7 * 1000 + 190 is 7190 s, ten seconds before the 7200 s (2 * 60 * 60) cap, so
                // the editor countdown gets 10 down to 0. At 7195 s remaining is 5, and Math.max
                // keeps it at 0 past the cap.
                if (seconds >= 7 * 1000 + 190) {
                    int remaining = Math.max(0, 2 * 60 * 60 - seconds);
                    if (activity instanceof NoteEditActivity) {
                        ((NoteEditActivity) activity).updateCountDown(remaining);
                    }
                }
                // At or past two hours finishRecording stops the recorder and dismisses. The label
                // and waveform below are still updated for this callback.
                if (seconds >= 2 * 60 * 60) {
                    shouldStop = true;
                }
                if (shouldStop) {
                    finishRecording();
                }
                // Progress within the same second would set identical text, so the label is
                // written only when the whole second changes.
                if (lastSeconds != seconds) {
                    lastSeconds = seconds;
                    if (durationView != null) {
                        durationView.setText(formatDuration(seconds));
                    }
                }
                if (waveView != null) {
                    waveView.setWaveData(amplitude);
                }
    }

    /**
     * Produces MM:SS, or HH:MM:SS once at least one hour is reached, padding each part to two
     * digits, and zero or negative input gives 00:00. E.g. 3725 s is 1 h 2 min 5 s, giving
     * "01:02:05"; 125 s gives "02:05". Hours of 100 or more print unpadded.
     */
    private static String formatDuration(long totalSeconds) {
        if (totalSeconds <= 0) {
            return "00:00";
        }
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            if (hours < 10) {
                sb.append('0');
            }
            sb.append(hours).append(":");
        }
        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes).append(":");
        if (seconds < 10) {
            sb.append('0');
        }
        sb.append(seconds);
        return sb.toString();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancel off, back and outside taps do not dismiss on their own. Closing goes through
        // requestClose instead, via the key listener set in onStart and the cancel button, so a
        // recording is paused and confirmation asked.
        setCancelable(false);

        View view = inflater.inflate(R.layout.dialog_record, container, false);
                // Bind UI references for recording state.
                durationView = view.findViewById(R.id.duration);
                // Starts at 00:00 until the first progress callback replaces it.
                durationView.setText("00:00");
                waveView = view.findViewById(R.id.record_wave);
                micButton = view.findViewById(R.id.mic);
                micLabel = view.findViewById(R.id.mic_text);
                // Initial UI state until recorder callbacks update it.
                micButton.setImageResource(R.drawable.ic_record_mic);
                micLabel.setText(R.string.record);
        view.findViewById(R.id.cancel).setOnClickListener(this);
                micButton.setOnClickListener(this);
        view.findViewById(R.id.finish).setOnClickListener(this);

        // The cached waveform is restored only on recreation. The raw LinkedList cast relies on
        // the value stored from waveView.getDataList() in onSaveInstanceState.
        if (savedInstanceState != null) {
            Object cached = CacheStore.get("WaveDataList", true);
            if (cached != null) {
                waveView.setWaveDataList((LinkedList) cached);
            }
        }

        // This routes the singleton's progress, state and finish callbacks to this dialog until
        // onDestroyView clears the listener.
        AudioRecorder.getInstance().setListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // “取消”按钮：询问是否丢弃录音
                requestClose(false);
                break;
            case R.id.finish:
                // “完成”按钮：停止录音并保存结果
                finishRecording();
                break;
            case R.id.mic:
                // 录制/暂停切换（自动处理没有 recorder 的情况）
                activity.runAfterPermissionGrant(new Runnable() {
                    @Override
                    public void run() {
                        toggleRecording();
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // 解绑回调
                AudioRecorder.getInstance().setListener(null);
        super.onDestroyView();
    }

    /**
     * 处理返回键/ESC 键，触发取消逻辑
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP of back or Escape triggers requestClose and is consumed; the matching
        // ACTION_DOWN returns false, so one key press asks once.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                requestClose(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存波形数据，避免屏幕旋转导致波形丢失
        if (waveView != null) {
            // The key must match the one read in createContentView.
            CacheStore.put("WaveDataList", waveView.getDataList());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the listener is
        // attached only when there is one.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // 注册按键监听，用于拦截返回键
            dialog.setOnKeyListener(this);
        }
    }

    /**
         * 请求关闭弹窗
         *
         * @param confirm true  直接关闭并丢弃录音
         *                false 弹出确认对话框，必要时暂停录音
         */
        public void requestClose(boolean confirm) {
        // 直接关闭，不再确认
        if (confirm) {
            // 清理录音会话并关闭 UI
            if (AudioRecorder.getInstance().hasRecorder()) {
                if (AudioRecorder.getInstance().isRecording()) {
                    AudioRecorder.getInstance().pause();
                }
                // Pausing a running recorder comes first, then the session is canceled before the
                // dialog closes.
                AudioRecorder.getInstance().cancel();
            }
            // dismissAllowingStateLoss lets this close even after the host's state has been saved.
            dismissAllowingStateLoss();
            return;
        }

        // With no recorder there is nothing to discard, so the else branch dismisses at once.
        if (AudioRecorder.getInstance().hasRecorder()) {
            boolean wasRecording = AudioRecorder.getInstance().isRecording();
            // 在弹出确认框前先暂停录音
            if (wasRecording) {
                AudioRecorder.getInstance().pause();
            }

            // The anonymous listeners can only capture effectively final locals, so an
            // AtomicBoolean serves as the shared flag. The positive button sets it before closing
            // the prompt, so the dismiss listener can tell a confirmed close from any other.
            final AtomicBoolean confirmed = new AtomicBoolean(false);
            final DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(this.activity);
            builder.message = activity.getString(R.string.tip_cancel_recording);
            builder.positiveText = activity.getString(R.string.confirm);
            builder.negativeText = activity.getString(R.string.cancel);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmed.set(true);
                    // 用户确认，清理录音资源并关闭弹窗
                    AudioRecorder.getInstance().cancel();
                    DialogHelper.dismiss(activity, builder);
                }
            };
            builder.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // If not confirmed, recording resumes only if it was running before the
                    // prompt, so a session that was already paused stays paused. If confirmed, the
                    // recorder was already canceled and only this dialog is dismissed.
                    if (!confirmed.get()) {
                        // 用户取消，恢复之前的录音状态
                        if (wasRecording) {
                            AudioRecorder.getInstance().resume();
                        }
                    } else {
                        dismiss();
                    }
                }
            };
            DialogUtils.show(activity, builder);
        } else {
            dismiss();
        }
    }

    /**
         * 停止录音并关闭弹窗
         */
        private void finishRecording() {
        // Stops only if a recorder exists. The dialog is dismissed in both cases, so finishing
        // before any recording just closes it.
        if (AudioRecorder.getInstance().hasRecorder()) {
            AudioRecorder.getInstance().stop();
        }
        dismissAllowingStateLoss();
    }

    /**
         * 开始、继续或暂停录音；无法开始时给出提示
         */
        private void toggleRecording() {
        // The first press tries start(), and a false result shows a toast and leaves no recorder.
        // Once a recorder exists, each press resumes or pauses based on isRecording.
        if (!AudioRecorder.getInstance().hasRecorder()) {
            if (!AudioRecorder.getInstance().start()) {
                ToastUtils.showToast(activity, R.string.open_recorder_failed);
            }
            return;
        }
        if (!AudioRecorder.getInstance().isRecording()) {
            AudioRecorder.getInstance().resume();
        } else {
            AudioRecorder.getInstance().pause();
        }
    }

    /**
         * 根据主题设置弹窗背景
         */
        @Override
        protected Drawable createBackground() {
        // The light or dark background is chosen from the current ThemeManager theme when the
        // dialog builds it.
        Theme theme = ThemeManager.getInstance().getTheme();
        return ResourcesCompat.getDrawable(
                activity.getResources(),
                theme.isLightBackground() ? R.drawable.shape_dialog_record_bg : R.drawable.shape_dialog_record_bg_b,
                null);
    }
}
