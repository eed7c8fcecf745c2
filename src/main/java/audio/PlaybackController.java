/*
 * Base class for players. Subclasses supply position, duration and transport controls, and they
 * post MSG_* messages to a main-looper handler; handleMessage then fans these out to the
 * registered listeners on the main thread. A MSG_STATE with playing=true starts a tick chain. Each
 * MSG_TICK carries the duration and position read when it was scheduled, delivers them, and queues
 * the next tick interval ms later while isPlaying stays true. Each listener is kept once, in the
 * order it was added.
 */
package audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

/**
 * 播放控制器
 *
 */
public abstract class PlaybackController<Callback extends PlaybackController.PlaybackListener> implements Handler.Callback {
    /**
     * Tick period in ms; scheduleTick replaces any value under 100 with 1000.
     */
    protected int interval = 1000;
    private boolean ticking = true;
    private boolean completed = false;
    /**
     * Uses the main looper with this object as callback, so every message is handled on the main
     * thread no matter which thread sent it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper(), this);
    protected final List<Callback> listeners = new LinkedList<>();

    private void scheduleTick() {
        // The chain stops itself: once isPlaying is false, no next tick is queued.
        if (ticking && isPlaying()) {
            int interval = this.interval;
            if (interval < 100) {
                interval = 1000;
            }
            // Duration goes in arg1 and position in arg2, read now rather than when the tick
            // arrives, so listeners get the values from one interval earlier.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK, getDuration(), getPosition()), interval);
        }
    }

    /**
     * 添加监听
     */
    public void addListener(Callback listener) {
        // A listener already present, by equals, is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 获取当前进度
     */
    public abstract int getPosition();

    /**
     * 获取总时长(ms)
     */
    public abstract int getDuration();

    /**
     * 是否正在播放
     */
    public abstract boolean isPlaying();

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 开始播放
     */
    public abstract void start();

    /**
     * 切换播放状态
     */
    public void toggle() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * 移除监听
     */
    public void removeListener(Callback listener) {
        listeners.remove(listener);
    }

    protected static final int MSG_TICK = 2;
    protected static final int MSG_STATE = 1;
    protected static final int MSG_COMPLETED = 3;
    protected static final int MSG_ERROR = 4;

    @Override
    public boolean handleMessage(Message msg) {
        List<Callback> callbacks;
        switch (msg.what) {
            // Listeners first get the position set to the full duration, so progress shows
            // complete, then the state change and the completion.
            case MSG_COMPLETED:
                // 播放完毕
                final int duration = getDuration();
                callbacks = listeners;
                for (Callback listener : callbacks) {
                    listener.onPositionChanged(duration, duration);
                    if (!completed) {
                        listener.onPlayStateChanged(false);
                    }
                    listener.onPlaybackCompleted();
                }
                return true;
            // arg1 carries the error code handed to onPlaybackError.
            case MSG_ERROR:
                //播放出错
                callbacks = listeners;
                for (Callback listener : callbacks) {
                    listener.onPlayStateChanged(false);
                    listener.onPlaybackError(msg.arg1);
                }
                return true;
            case MSG_STATE:
                // 状态变化
                final boolean playing = (Boolean) msg.obj;
                callbacks = listeners;
                for (Callback listener : callbacks) {
                    listener.onPlayStateChanged(playing);
                }
                if (playing) {
                    scheduleTick();
                }
                return true;
            case MSG_TICK:
                // 当前进度
                if (ticking) {
                    callbacks = listeners;
                    for (Callback listener : callbacks) {
                        listener.onPositionChanged(msg.arg1, msg.arg2);
                    }
                }
                scheduleTick();
                return true;
            default:
                break;
        }
        // Unknown message codes return false, leaving them to the Handler's own handling.
        return false;
    }

    /**
     * 当前播放个的监听
     */
    public interface PlaybackListener {
        /**
         * 状态变化的监听
         *
         * @param playing 是否正在播放
         */
        void onPlayStateChanged(boolean playing);

        /**
         * 位置变化
         *
         * @param max      最大长度
         * @param position 当前位置
         */
        void onPositionChanged(int max, int position);

        /**
         * 播放结束
         */
        void onPlaybackCompleted();

        /**
         * 播放失败
         */
        void onPlaybackError(int errorCode);
    }
}
