/*
 * Delivers a BackgroundTask's output, with its original input, to onBackgroundResult on the UI
 * thread, unless the view was destroyed meanwhile.
 */
package app.fragment.sheet;

class UiResultTask implements Runnable {
    final BackgroundTask backgroundTask;
    final Object result;

    UiResultTask(BackgroundTask backgroundTask, Object result) {
        this.backgroundTask = backgroundTask;
        this.result = result;
    }

    @Override
    public void run() {
        if (backgroundTask.fragment.isViewDestroyed()) {
            return;
        }
        backgroundTask.fragment.onBackgroundResult(backgroundTask.input, result);
    }
}
