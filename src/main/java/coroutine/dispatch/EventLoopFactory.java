/*
 * Creates an event loop bound to the calling thread. EventLoopHolder uses it to fill an empty
 * per-thread slot.
 */
package coroutine.dispatch;

public final class EventLoopFactory {
    public static final EventLoop createEventLoop() {
        return new ThreadEventLoop(Thread.currentThread());
    }
}
