/*
 * Records microphone audio into a new AAC file through one lazily created instance and reports to
 * a single RecorderListener. start builds and starts a MediaRecorder. On Android N or later, pause
 * and resume keep the recorded time as elapsedMs plus the span running since startTime. stop and
 * cancel both release the recorder: stop reports the file and its length, while cancel deletes the
 * file. While recording, a ticker runnable on a main-looper handler polls the amplitude every 100
 * ms and sends progress; recording and finished callbacks are also delivered on the main thread.
 */
package audio;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.task.notes.R;

import app.util.AppHolder;
import util.FileUtils;
import app.util.Logger2;
import utils.ToastUtils;

import app.common.AppStorage;

import java.io.File;

/**
 * 音频录音操作封装
 *
 */
public class AudioRecorder {
    private static AudioRecorder instance;

    //file info
    private String outputPath;
    /**
     * Time banked from spans that have ended at a pause or stop; the live length is this plus the
     * time since startTime while recording.
     */
    private int elapsedMs;
    /**
     * Smoothed level in dB above 40, carried from tick to tick and reset to 0 by start.
     */
    private float smoothedAmplitude;
    private MediaRecorder recorder;
    /**
     * Start of the current recording span; 0 means no span is running, which stop and pause check
     * before adding to elapsedMs.
     */
    private long startTime = 0L;
    /**
     * True between start or resume and pause, stop or cancel; false while paused even though
     * recorder is still non-null.
     */
    private boolean recording;

    private RecorderListener listener;

    /**
     * Bound to the main looper, so the ticker and the re-posted callbacks all run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AudioRecorder() {
    }

    private void deleteFile(String path) {
        if (path != null) {
            // 删除掉
            FileUtils.delete(new File(path));
        }
    }

    /**
     * Names the file after the current millisecond time; if that file exists, the candidate
     * advances by 1000 until it is free, e.g. time T taken yields T+1000.
     */
    private String newOutputPath() {
        String path;
        long time = System.currentTimeMillis();
        do {
            path = AppStorage.getAudiosDir() + time + ".aac";
            time += 1000L;
        } while (new File(path).exists());
        return path;
    }

    /**
     * 获取单例
     */
    public static AudioRecorder getInstance() {
        // Created on first call; the second null check inside the lock stops threads that passed
        // the first check together from creating two instances.
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * 获取文件长度，毫秒
     */
    public static int getFileDuration(String path, int defaultDuration) {
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            return player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (player != null) {
                player.release();
            }
        }
        return defaultDuration;
    }

    private float getAmplitudeLevel(MediaRecorder mediaRecorder) {
        try {
            int amplitude = mediaRecorder.getMaxAmplitude();
            float current = 0;
            if (amplitude > 0) {
                // Converts the peak to decibels and subtracts 40, clamping at 0; e.g. amplitude
                // 10000 gives 80 dB, then 40. An amplitude of 0 leaves the level at 0.
                current = (float) (20.0 * Math.log10(amplitude));
                current -= 40.0f; // 转换为分贝后减去 40
                if (current < 0.0) {
                    current = 0;
                }
            }

            // Blends 80% new with 20% old: a previous 40 followed by a reading of 0 gives 8. The
            // result is divided by 91, e.g. 40 becomes about 0.44.
            smoothedAmplitude = smoothedAmplitude * 0.2f + current * 0.8f;

            return smoothedAmplitude / 91.0f;

        } catch (IllegalStateException e) {
            Logger2.warn("AudioRecordController", e.toString());
        }
        return 0;
    }

    private void dispatchFinished(final String path, final int length) {
        // Off the main thread the call re-posts itself, so the listener is read and invoked on the
        // main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // 回调到UI线程
            if (listener != null) {
                listener.onFinished(path, length);
            }
        } else {
            handler.post(() -> {
                dispatchFinished(path, length);
            });
        }
    }

    /**
     * Called only from the ticker, which already runs on the main looper, so no thread switch is
     * needed.
     */
    private void dispatchProgress(int length, float spl) {
        if (listener != null) {
            listener.onProgress(length, spl);
        }
    }

    /**
     * 通知录音状态变化
     */
    private void dispatchRecording(boolean recording) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // 回调到UI线程
            if (listener != null) {
                listener.onRecordingChanged(recording);
            }
        } else {
            handler.post(() -> {
                dispatchRecording(recording);
            });
        }
    }

    /**
     * stop and release each have their own try, so a failing stop still releases the recorder.
     * Afterwards all session state is cleared, including outputPath, so callers must read the path
     * and length first, as stop and cancel do.
     */
    private void releaseRecorder(boolean notify) {
        try {
            if (recorder != null) {
                recorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (recorder != null) {
                recorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 清理
        recorder = null;
        recording = false;
        outputPath = null;
        elapsedMs = 0;
        startTime = 0;
        handler.removeCallbacks(ticker);
        if (notify) {
            dispatchRecording(false);
        }
    }

    /**
     * Removing first keeps a single tick chain; the post runs the first tick right away.
     */
    private void startTicker() {
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                // Banked time plus the current span; e.g. 3000 ms banked and 500 ms into a resumed
                // span gives 3500.
                int currentLength = elapsedMs + (int) (System.currentTimeMillis() - startTime);
                final float maxAmplitude = getAmplitudeLevel(recorder);
                dispatchProgress(currentLength, maxAmplitude);
                // The chain continues only while recording; pause removes the pending tick, and
                // releaseRecorder does the same.
                if (recording) {
                    handler.postDelayed(this, 100L);
                }
            }
        }
    };

    /**
     * 恢复录音
     */
    public void resume() {
        // Acts only on a paused session (recorder present, not recording) and only on Android N or
        // later; a new span starts now.
        if (hasRecorder() && !recording && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            // 恢复录音
            recording = true;
            startTime = System.currentTimeMillis();
            dispatchRecording(true);
            startTicker();
            try {
                recorder.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * 开始录音
     *
     * @return 是否准备成功
     */
    public boolean start() {
        try {
            if (recorder != null) {
                releaseRecorder(false);
            }
            // The path is kept both in outputPath and in a final local, so the error listener
            // deletes this session's file even after outputPath is cleared.
            final String path = (outputPath = newOutputPath());
            recorder = new MediaRecorder();
            // MediaRecorder needs source, then format, then encoder settings, all before prepare:
            // AAC in an ADTS stream at 44.1 kHz, stereo, 128 kbit/s.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioChannels(2);
            recorder.setAudioEncodingBitRate(128000);
            recorder.setOutputFile(path);
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // A recorder error shows a toast if an Application is available, deletes this
                    // session's file, releases the recorder and reports recording=false.
                    Application application = AppHolder.getInstance().getApplication();
                    if (application != null) {
                        ToastUtils.show(application, R.string.error);
                    }
                    deleteFile(path);
                    releaseRecorder(true);
                }
            });
            recorder.prepare();
            recorder.start();
            recording = true;
            elapsedMs = 0;
            startTime = System.currentTimeMillis();
            smoothedAmplitude = 0;
            dispatchRecording(true);
            startTicker();
            return true;
        } catch (Exception e) {
            // Any failure while setting up or starting deletes the partial file, releases the
            // recorder, reports recording=false and returns false.
            Logger2.error("AudioRecordController", "record.open.err: " + e);
            deleteFile(outputPath);
            releaseRecorder(true);
            return false;
        }
    }

    /**
     * 取消录音
     */
    public void cancel() {
        if (hasRecorder()) {
            // Read before releaseRecorder clears outputPath.
            String path = outputPath;
            // 直接取消，不做保存
            dispatchRecording(false);
            // 释放录音资源
            releaseRecorder(false);
            deleteFile(path);
        }
    }

    /**
     * 停止录音
     */
    public void stop() {
        if (hasRecorder()) {
            // 说明有结果，进行回调
            if (startTime != 0L && recording) {
                // Adds the running span only while recording; when paused, pause has already
                // banked it, e.g. 2000 banked then paused then stopped stays 2000.
                elapsedMs += (System.currentTimeMillis() - startTime);
            }
            // Both are captured before releaseRecorder resets outputPath and elapsedMs.
            String path = outputPath;
            int length = elapsedMs;

            // 停止录音
            dispatchRecording(false);
            // 释放录音资源
            releaseRecorder(false);

            // 回调函数
            dispatchFinished(path, length);
        }
    }

    /**
     * 是否存在录音器
     */
    public boolean hasRecorder() {
        return recorder != null;
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * 暂停录音
     */
    public void pause() {
        // Only a running session on Android N or later is paused; the current span is banked into
        // elapsedMs and the ticker is stopped before the recorder pauses.
        if (hasRecorder() && recording && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            recording = false;
            // 正在录音，那么需要暂停
            if (startTime != 0L) {
                elapsedMs += (System.currentTimeMillis() - startTime);
            }
            handler.removeCallbacks(ticker);
            dispatchRecording(false);
            try {

                recorder.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface RecorderListener {

        /**
         * 进度变化
         *
         * @param elapsedMs   毫秒长度
         * @param maxAmplitude 音频级别 0-1，0代表无，1代表最大
         */
        void onProgress(int elapsedMs, float maxAmplitude);

        /**
         * 录音完成
         *
         * @param path      路径
         * @param elapsedMs 时长(毫秒)
         */
        void onFinished(String path, int elapsedMs);

        /**
         * 录音状态变化
         */
        void onRecordingChanged(boolean recording);
    }
}
