/*
 * Process-wide singleton that keeps a list of Listener objects and delivers posted events and
 * progress values to each of them on the main thread. Calls made on other threads are re-posted
 * through MainThreadHandler. There the same method runs again and dispatches directly. register
 * ignores duplicates, and unregister removes a listener.
 */
package app.common;

import app.event.Theme;
import app.executor.ThreadPools;
import app.executor.MainThreadHandler;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
    /**
     * Iterated directly during dispatch, so listeners must not register or unregister from inside
     * a callback. getListeners hands out this same list, not a copy.
     */
    private final List<Listener> listeners;
    private static EventBus instance;

    private EventBus() {
        listeners = new ArrayList<>();
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<Listener> getListeners() {
        return listeners;
    }

    /**
     * Off the main thread, the event is queued, so listeners receive it only after this call has
     * returned.
     */
    public void post(final Object event) {
        if (ThreadPools.isMainThread()) {
            for (Listener listener : listeners) {
                listener.onEvent(event);
            }
        } else {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    EventBus.this.post(event);
                }
            });
        }
    }

    /**
     * Signals the start of an operation as progress 0.
     */
    public void notifyStart() {
        notifyProgress(0);
    }

    public void notifyProgress(final int progress) {
        if (ThreadPools.isMainThread()) {
            for (Listener listener : listeners) {
                listener.onProgress(progress);
            }
        } else {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyProgress(progress);
                }
            });
        }
    }


    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {
        void onResult(Theme theme);

        void onProgress(int progress);

        void onEvent(Object event);
    }
}
