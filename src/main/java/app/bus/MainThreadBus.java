/*
 * Otto event bus kept as one lazily created instance that delivers each posted event on the main
 * thread. Posts made from other threads are handed to a Handler on the main looper and posted
 * again from there.
 */
package app.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Bus execute in main thread
 */
public class MainThreadBus extends Bus {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile MainThreadBus instance;

    private MainThreadBus() {
        super();
    }

    public static MainThreadBus getInstance() {
        if (instance == null) {
            synchronized (MainThreadBus.class) {
                if (instance == null) {
                    instance = new MainThreadBus();
                }
            }
        }
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters post through the singleton; on the main thread the looper check
                    // passes and the event reaches the base bus.
                    MainThreadBus.getInstance().post(event);
                }
            });
        } else {
            super.post(event);
        }
    }
}
