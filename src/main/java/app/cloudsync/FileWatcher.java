/*
 * Holds the state for repeatedly checking a Drive file's description on the main-thread handler.
 * PollTask does the checking and sets failed when the description stops matching.
 */
package app.cloudsync;

import android.os.Handler;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import app.executor.MainThreadHandler;

public class FileWatcher {
    boolean failed;
    String expectedDescription;
    final Runnable pollTask = new PollTask(this);
    File watchedFile;
    final Drive drive;
    final Handler handler;

    public FileWatcher(Drive drive2) {
        this.drive = drive2;
        this.handler = MainThreadHandler.getInstance().getHandler();
    }

    /**
     * Turns a recorded mismatch into a SyncException with code 2.
     */
    public void checkFailure() {
        if (this.failed) {
            throw new SyncException(2);
        }
    }

    public boolean hasFailed() {
        return this.failed;
    }

    /**
     * Clearing watchedFile also makes any poll still in flight discard its result.
     */
    public void stopWatching() {
        this.watchedFile = null;
        this.expectedDescription = null;
        this.handler.removeCallbacks(this.pollTask);
    }

    /**
     * Resets failed and replaces any pending poll with an immediate one.
     */
    public void startWatching(File file, String str) {
        this.watchedFile = file;
        this.expectedDescription = str;
        this.failed = false;
        this.handler.removeCallbacks(this.pollTask);
        this.handler.post(this.pollTask);
    }
}
