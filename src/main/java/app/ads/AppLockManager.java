/*
 * Tracks whether the app lock screen should show, as a lazily created singleton whose flags start
 * from the preference store. onAppStateChanged drives the state. A background state sets the
 * unlocked flag at once and stamps the time, or, when lockMode is 1, posts relockTask to set it
 * after a minute instead. Any other state clears the flag and the stamp and cancels that task.
 * isLockRequired combines the flag with lockEnabled and inForeground, and isLockTimedOut measures
 * time since the stamp.
 */
package app.ads;

import android.os.Handler;

import app.prefs.store.AppSettings;
import app.util.AppHolder;

import app.prefs.PreferenceStore;

public class AppLockManager {
    private static AppLockManager instance;
    private long lastActiveTime;
    private boolean inForeground;
    private boolean lockEnabled;
    private int lockMode;
    private boolean unlocked;
    private final PreferenceStore prefs = AppSettings.getPreferenceStore();
    /**
     * The conditions are checked again when the task runs, since lockEnabled or inForeground may
     * change during the 60 second delay.
     */
    private final Runnable relockTask = new Runnable() {
        @Override
        public void run() {
            if (isLockEnabled() && inForeground) {
                unlocked = true;
            }
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * relockTask runs on that thread.
     */
    private final Handler handler = new Handler();

    private AppLockManager() {
        unlocked = true;
        inForeground = true;
        lockMode = prefs.getInt("pref_app_lock_mode", 0);
        lockEnabled = prefs.getBoolean("pref_app_lock_enable", false);
    }

    public static AppLockManager getInstance() {
        AppLockManager appLockManager;
        synchronized (AppLockManager.class) {
            if (instance == null) {
                instance = new AppLockManager();
            }
            appLockManager = instance;
        }
        return appLockManager;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public boolean isLockRequired() {
        return lockEnabled && unlocked && inForeground;
    }

    public boolean isLockTimedOut() {
        // A zero stamp means no background stamp is pending. With a stamp at t, a call at t+6000
        // returns true and a call at t+4000 returns false.
        return lastActiveTime != 0 && System.currentTimeMillis() - lastActiveTime > 5000;
    }

    public void onAppStateChanged(int state) {
        if (state == AppHolder.STATE_BACKGROUND) {
            if (lockMode == 1) {
                handler.postDelayed(relockTask, 60000);
            } else {
                if (lockEnabled && inForeground) {
                    unlocked = true;
                    lastActiveTime = System.currentTimeMillis();
                }
            }
        } else {
            lastActiveTime = 0;
            unlocked = false;
            handler.removeCallbacks(relockTask);
        }
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
        // Toggling the setting clears the flag, so no lock is required until the next background
        // transition.
        this.unlocked = false;
        prefs.putBoolean("pref_app_lock_enable", lockEnabled);
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
