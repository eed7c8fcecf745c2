/*
 * Keeps one event loop per thread in a thread-local, created lazily on the first getEventLoop.
 * setEventLoop and resetEventLoop let callers install or clear the loop for the current thread
 * only.
 */
package coroutine.dispatch;

import internal.Symbol;
import internal.ThreadLocalFactory;

public final class EventLoopHolder {
    public static final EventLoopHolder instance = new EventLoopHolder();
    private static final ThreadLocal<EventLoop> threadEventLoop = ThreadLocalFactory.create(new Symbol("ThreadLocalEventLoop"));

    private EventLoopHolder() {
    }

    public final EventLoop getEventLoop() {
        ThreadLocal<EventLoop> threadLocal = threadEventLoop;
        EventLoop eventLoop = threadLocal.get();
        // After resetEventLoop, the next get on that thread creates a new loop bound to that same
        // thread.
        if (eventLoop == null) {
            eventLoop = EventLoopFactory.createEventLoop();
            threadLocal.set(eventLoop);
        }
        return eventLoop;
    }

    public final void resetEventLoop() {
        // Clears only the calling thread's slot. Other threads keep their loops.
        threadEventLoop.set(null);
    }

    public final void setEventLoop(EventLoop eventLoop) {
        threadEventLoop.set(eventLoop);
    }
}
