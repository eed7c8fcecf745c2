package lib.ui.password.lock;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The wait after too many failed password attempts. While it runs, the listener gets the seconds
 * left once a second; the last tick is 0.
 */
public class LockManager {
    private static final long WAIT_MILLIS = 30000;

    private static LockManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountdownListener listener;
    /**
     * Elapsed-realtime end of the wait; 0 when none is running.
     */
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getRemainingSeconds();
            if (remaining <= 0) {
                endTime = 0;
            } else {
                handler.postDelayed(this, 1000);
            }
            if (listener != null) {
                listener.onCountdownTick(remaining);
            }
        }
    };

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    public void setListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    public void onAttemptsExhausted() {
        endTime = SystemClock.elapsedRealtime() + WAIT_MILLIS;
        refresh();
    }

    /**
     * Reports a running wait to the listener at once and goes on ticking; does nothing otherwise.
     */
    public void refresh() {
        handler.removeCallbacks(tick);
        if (endTime != 0) {
            tick.run();
        }
    }

    private long getRemainingSeconds() {
        if (endTime == 0) {
            return 0;
        }
        long left = endTime - SystemClock.elapsedRealtime();
        // Rounded up, so the first tick after the start shows the full wait.
        return left <= 0 ? 0 : (left + 999) / 1000;
    }

    public interface OnCountdownListener {
        void onCountdownTick(long remainingSeconds);
    }
}
