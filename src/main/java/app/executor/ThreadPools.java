/*
 * Lazily creates four shared executors and hands out the same instance for each later request.
 * Each is built under the class lock with a double-checked null test. The IO, network and
 * network-image pools have three threads each; the quick pool has one. All use unbounded queues,
 * so work queues up rather than being rejected when every thread is busy, and the threads are
 * named through NamedThreadFactory.
 */
package app.executor;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 默认的线程池
 */
public class ThreadPools {

    private static ThreadPoolExecutor netImageExecutor;
    private static ThreadPoolExecutor netExecutor;
    private static ThreadPoolExecutor ioExecutor;
    private static ThreadPoolExecutor quickExecutor; // 需要快速执行的操作

    public static Executor getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (ThreadPools.class) {
                if (ioExecutor == null) {
                    // Core and maximum size are equal, so the pool never grows past three threads.
                    // Core threads do not time out by default, so the one-minute keep-alive does
                    // not shrink it.
                    ioExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-io"));
                }
            }
        }
        return ioExecutor;
    }

    /**
     * True only on the thread that owns the main looper.
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static Executor getNetExecutor() {
        if (netExecutor == null) {
            synchronized (ThreadPools.class) {
                if (netExecutor == null) {
                    netExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-net"));
                }
            }
        }
        return netExecutor;
    }

    public static Executor getNetImageExecutor() {
        if (netImageExecutor == null) {
            synchronized (ThreadPools.class) {
                if (netImageExecutor == null) {
                    netImageExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-netImage"));
                }
            }
        }
        return netImageExecutor;
    }

    public static Executor getQuickExecutor() {
        if (quickExecutor == null) {
            synchronized (ThreadPools.class) {
                if (quickExecutor == null) {
                    // With one thread and a FIFO queue, quick tasks run strictly in submission
                    // order.
                    quickExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-quick"));
                }
            }
        }
        return quickExecutor;
    }

}
