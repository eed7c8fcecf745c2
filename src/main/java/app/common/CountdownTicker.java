/*
 * Runs a countdown that ticks once per second on the main looper, as a singleton Handler that
 * posts itself, and reports each value to the registered listeners. Every tick is saved to
 * settings as the remaining value plus the wall-clock time. restoreTick uses that record to resume
 * after a restart, subtracting the seconds that have passed since.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import app.prefs.store.AppSettings;

public class CountdownTicker extends Handler implements Runnable{

    public interface TickListener {
        void onTick(int remaining, boolean ticking);
    }

    private static volatile CountdownTicker instance;
    private final List<TickListener> listeners = new ArrayList<>();
    private int remaining;
    /**
     * Set by start so that the first run reports the starting value instead of decrementing it.
     */
    private boolean skipFirstDecrement;

    private CountdownTicker() {
        super(Looper.getMainLooper());
    }

    public static CountdownTicker getInstance() {
        if (instance == null) {
            synchronized (CountdownTicker.class) {
                if (instance == null) {
                    instance = new CountdownTicker();
                }
            }
        }
        return instance;
    }

    private void notifyListeners(int remaining) {
        AppSettings.getInstance().setTickData(remaining+":"+System.currentTimeMillis());
        for (TickListener listener : listeners) {
            listener.onTick(remaining, true);
        }
    }

    private void start(int time) {
        skipFirstDecrement = true;
        this.remaining = time;
        // Removing any pending run first keeps a restart from leaving two tick chains running.
        removeCallbacks(this);
        post(this);
    }

    public void addListener(TickListener tickListener) {
        if (!listeners.contains(tickListener)) {
            listeners.add(tickListener);
        }
    }

    public void restoreTick(){
        //如果活动记录时有存下数值，以记录时的值为准
        String tickData= AppSettings.getInstance().getTickData();
        // The stored data is expected as "remaining:millis". A parse failure, an expired countdown
        // or a stored time that is not before now all throw into the catch, which logs the error
        // and clears the stored data.
        if (!TextUtils.isEmpty(tickData) && tickData.contains(":") ) {
            try {
                String[] datas = tickData.split(":");
                if (datas.length == 2) {
                    int originalRemaining = Integer.parseInt(datas[0]);
                    long tickTime = Long.parseLong(datas[1]);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime > tickTime) {
                        // Counts whole seconds since the last save: "20:1000000" read at 1005500
                        // ms gives a diff of 5 and resumes at 15.
                        int diff = (int) ((currentTime - tickTime) / 1000);
                        int latestRemaining = originalRemaining - diff;
                        if (latestRemaining > 0) {
                            start(latestRemaining);
                            return;
                        }else{
                            //超时啦
                            throw new IllegalStateException("over date tickDate");
                        }
                    }
                }
                throw new IllegalStateException("invalid tickData");
            } catch (Exception e) {
                Logger2.error("myout",e.toString());
                AppSettings.getInstance().setTickData("");
            }
        }
    }

    public int getRemaining() {
        return remaining;
    }

    public void removeListener(TickListener tickListener) {
        listeners.remove(tickListener);
    }

    public void startCountdown() {
        // Starting at 30, listeners see 30, 29 and so on down to 0: 31 notifications, one second
        // apart.
        start(30);
    }

    @Override
    public void run() {
        if (skipFirstDecrement) {
            skipFirstDecrement = false;
        } else {
            remaining = remaining - 1;
        }
        notifyListeners(remaining);
        // Rescheduling stops once remaining reaches 0, so the 0 tick is the last one.
        if (remaining > 0) {
            postDelayed(this, 1000L);
        }
    }
}
