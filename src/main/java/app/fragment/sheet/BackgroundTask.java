/*
 * Runs a fragment's processInBackground off the UI thread and posts the output to the UI thread as
 * a UiResultTask. It stops early when the view is destroyed before or after the work, or when the
 * activity is null.
 */
package app.fragment.sheet;

import android.app.Activity;

class BackgroundTask implements Runnable {
    final BaseActivityFragment fragment;
    final Object input;

    BackgroundTask(BaseActivityFragment fragment, Object input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void run() {
        if (fragment.isViewDestroyed()) {
            return;
        }
        Object output = fragment.processInBackground(input);
        if (fragment.isViewDestroyed()) {
            return;
        }
        Activity activity = fragment.activity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new UiResultTask(this, output));
    }
}
