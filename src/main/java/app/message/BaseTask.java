package app.message;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Background work started for an activity. Live tasks are kept in a static list, so an activity
 * can cancel its own when it is destroyed or reconfigured, and the application can cancel all of
 * them on a configuration change. A cancelled task skips its work or drops its result.
 */
public abstract class BaseTask implements Runnable {
    private static final List<BaseTask> tasks = new ArrayList<>();

    protected final Activity activity;
    private volatile boolean cancelled;

    protected BaseTask(Activity activity) {
        this.activity = activity;
        synchronized (tasks) {
            tasks.add(this);
        }
    }

    protected abstract void doInBackground();

    protected void onFinished() {
    }

    @Override
    public void run() {
        if (!cancelled) {
            doInBackground();
        }
        synchronized (tasks) {
            tasks.remove(this);
        }
        // The result is delivered on the UI thread, unless the task was cancelled meanwhile.
        if (!cancelled && activity != null) {
            activity.runOnUiThread(() -> {
                if (!cancelled) {
                    onFinished();
                }
            });
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public static void cancelTasks(Activity activity) {
        synchronized (tasks) {
            Iterator<BaseTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                BaseTask task = iterator.next();
                if (task.activity == activity) {
                    task.cancel();
                    iterator.remove();
                }
            }
        }
    }

    public static void cancelAll(Activity activity) {
        cancelTasks(activity);
    }

    public static void cancelAll() {
        synchronized (tasks) {
            for (BaseTask task : tasks) {
                task.cancel();
            }
            tasks.clear();
        }
    }
}
