/*
 * Performs one poll for FileWatcher. The Drive lookup runs on the IO executor, and the result is
 * applied back on the watcher's handler, which either schedules the next poll or marks the watcher
 * failed.
 */
package app.cloudsync;

import com.google.api.services.drive.model.File;

import app.executor.ThreadPools;

/**
 * Re-checks the watched Drive file about every five seconds while its description
 * still matches the expected one; otherwise marks the watcher as failed.
 */
class PollTask implements Runnable {
    final FileWatcher watcher;

    PollTask(FileWatcher fileWatcher) {
        this.watcher = fileWatcher;
    }

    @Override
    public void run() {
        // Captured on the handler thread so the result can be dropped if watching stopped or moved
        // to another file during the lookup.
        final Object polledFile = this.watcher.watchedFile;
        ThreadPools.getIoExecutor().execute(() -> {
            if (this.watcher.watchedFile == null) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            File folder = DriveHelper.getFolder(this.watcher.drive, this.watcher.watchedFile);
            final boolean matches = folder != null && this.watcher.expectedDescription != null && this.watcher.expectedDescription.equals(folder.getDescription());
            final long elapsed = System.currentTimeMillis() - currentTimeMillis;
            this.watcher.handler.post(() -> {
                if (this.watcher.watchedFile != polledFile) {
                    return;
                }
                if (matches) {
                    this.watcher.handler.removeCallbacks(this.watcher.pollTask);
                    // The lookup time is subtracted so polls start about 5000 ms apart. A 1200 ms
                    // lookup schedules the next run after 3800 ms, and a lookup over 5000 ms
                    // schedules it at once.
                    this.watcher.handler.postDelayed(this.watcher.pollTask, Math.max(0L, 5000L - elapsed));
                    return;
                }
                this.watcher.failed = true;
            });
        });
    }
}
