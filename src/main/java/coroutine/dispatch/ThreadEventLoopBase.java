/*
 * Base for event loops tied to one thread. Delayed tasks are handed to DefaultExecutor, and unpark
 * wakes the loop's thread when it is called from another thread.
 */
package coroutine.dispatch;

import java.util.concurrent.locks.LockSupport;

public abstract class ThreadEventLoopBase extends EventLoop {
    protected abstract Thread getThread();

    protected void scheduleResumeAfterDelay(long timeMillis, EventLoopImplBase.DelayedTask continuation) {
        DefaultExecutor.INSTANCE.schedule(timeMillis, continuation);
    }

    protected final void unpark() {
        Thread thread = getThread();
        // Calling from the loop's own thread skips unparking, since that thread is already
        // running.
        if (Thread.currentThread() != thread) {
            TimeSources.getTimeSource();
            LockSupport.unpark(thread);
        }
    }
}
