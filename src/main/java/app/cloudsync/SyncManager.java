/*
 * Runs sync tasks on a lazily created priority pool and publishes their progress. SyncTask calls
 * notifyProgress from the worker thread. That call stores state and progress in volatile fields
 * for polling, and posts a message so that listeners run on the main thread. scheduleSync handles
 * delayed or automatic runs and ends in startSync with the last signed-in account.
 */
package app.cloudsync;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.task.notes.R;

import app.util.AppHolder;

import app.executor.MainThreadHandler;
import app.executor.PriorityThreadPool;
import app.prefs.store.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SyncManager {

    public interface SyncListener {
        void onProgress(int state, int progress, boolean forceChange);
    }

    private static List<SyncListener> listeners = new ArrayList<>();
    private static volatile PriorityThreadPool executor;
    /**
     * Passes each message's what as the state and arg1 as the progress to every listener, with
     * forceChange set to true.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (SyncListener listener : listeners) {
                listener.onProgress(msg.what, msg.arg1, true);
            }
        }
    };

    /**
     * Starts at 1, the same value sent when a run ends; SyncTask sends 0 while a run is in
     * progress.
     */
    private static volatile int state = 1;
    private static volatile int progress = 0;

    public static void addListener(SyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Uses double-checked locking on the volatile field, so only one pool is created even when
     * several threads start syncs at once.
     */
    private static Executor getExecutor() {
        if (executor == null) {
            synchronized (SyncManager.class) {
                if (executor == null) {
                    executor = new PriorityThreadPool();
                }
            }
        }
        return executor;
    }

    public static int getProgress() {
        return progress;
    }

    public static int getState() {
        return state;
    }

    public static void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    static void notifyProgress(int state, int progress) {
        SyncManager.state = state;
        SyncManager.progress = progress;
        handler.obtainMessage(state, progress, 0).sendToTarget();
    }

    /**
     * Builds the Drive client on the calling thread and, if there is none, logs and returns.
     * Otherwise queues a new SyncTask at priority 10, which first resets progress to 0.
     */
    public static void startSync(Context context, GoogleSignInAccount account) {
        Drive drive = DriveFileHelper.getDriveForAccount(context, account);
        if (drive == null) {
            Log.v("CloudSyncTag", context.getString(R.string.google_account_not_login_message));
            return;
        }
        getExecutor().execute(new PriorityThreadPool.PriorityRunnable(10, () -> {
            notifyProgress(0, 0);
            SyncTask task = new SyncTask(context, drive);
            task.sync();
        }));
    }

    public static void startSyncDefault() {
        scheduleSync(3000, false);
    }

    public static void startSyncAfter(int delayMills) {
        scheduleSync(delayMills, false);
    }

    /**
     * A positive delay re-posts this method on the main thread with a delay of 0, so the setting
     * and the sign-in are checked when the delay ends. force skips the auto-sync setting. Nothing
     * runs without an application.
     */
    public static void scheduleSync(int delayMillis, boolean force) {
        if (delayMillis > 0) {
            MainThreadHandler.postDelayed("CloudSyncManager", new Runnable() {
                @Override
                public void run() {
                    scheduleSync(0, force);
                }
            }, delayMillis);
        } else {
            if (!force && !AppSettings.getInstance().isAutoSyncEnabled()) {
                return;
            }
            Application application = AppHolder.getInstance().getApplication();
            if (application != null) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(application);
                startSync(application, account);
            }
        }
    }

}
