/*
 * Runs tasks one at a time, in posting order, on a single HandlerThread that starts lazily at
 * urgent-audio priority. execute wraps plain Runnables in a PriorityRunnable using the pool's
 * default priority. It then cancels queued tasks whose priority is set and no higher than the new
 * task's, records the new task in the queue and posts it. Each finished task calls back
 * onTaskFinished, which drops it from the queue. Cancelled tasks still pass through the handler
 * but skip their work.
 */
package app.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import app.util.Logger2;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在单个线程中按顺序执行任务; 提交指定了优先级的任务时, 队列中已指定优先级且优先级不高于它的任务会被取消
 */
public class PriorityThreadPool implements Executor, TaskFinishListener {
    /**
     * Default priority given to plain Runnables. A value of -1 neither cancels other tasks nor can
     * be cancelled.
     */
    private final int priority;
    /**
     * volatile so the double-checked read in getHandler sees a fully built Handler.
     */
    private volatile Handler handler;
    private final byte[] handlerLock = new byte[0];
    private final byte[] queueLock = new byte[0];

    /**
     * Tasks that have been posted but have not yet finished. It is touched only under queueLock:
     * from execute on the callers' threads and from onTaskFinished on the pool thread.
     */
    private final List<PriorityRunnable> queue = new LinkedList<>();

    public PriorityThreadPool() {
        this(-1);
    }

    public PriorityThreadPool(int priority) {
        this.priority = priority;
    }

    @Override
    public void onTaskFinished(PriorityRunnable priorityRunnable) {
        synchronized (queueLock) {
            queue.remove(priorityRunnable);
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            synchronized (handlerLock) {
                if (handler == null) {
                    // getLooper blocks until this thread has prepared its looper, so the Handler
                    // is bound to a live looper before it is published.
                    HandlerThread playerThread = new HandlerThread("PlayerThread", Process.THREAD_PRIORITY_URGENT_AUDIO) {
                        @Override
                        public void run() {
                            if (Logger2.enabled) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": start");
                            }
                            super.run();
                            if (Logger2.enabled) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": end");
                            }
                        }
                    };
                    playerThread.start();
                    synchronized (handlerLock) {
                        handler = new Handler(playerThread.getLooper());
                    }
                }
            }
        }
        return handler;
    }

    @Override
    public void execute(Runnable runnable) {
        PriorityRunnable task;
        if (runnable instanceof PriorityRunnable) {
            task = (PriorityRunnable) runnable;
        } else {
            task = new PriorityRunnable(priority, runnable);
        }
        task.setListener(this);
        synchronized (queueLock) {
            // For example, with queued priorities -1, 2 and 5, a new task of 3 cancels only the 2.
            // A new task of -1 cancels nothing.
            if (task.getPriority() != -1) {
                for (PriorityRunnable priorityRunnable : queue) {
                    if (priorityRunnable.getPriority() != -1 && priorityRunnable.getPriority() <= task.getPriority()) {
                        priorityRunnable.cancel();
                    }
                }
            }
            // The task is added before posting. Otherwise a task that finished at once could be
            // removed before it was added and would stay in the queue.
            queue.add(task);
        }
        getHandler().post(task);
    }

    // 需要调用execute()才会自动执行, 否则需要手动执行
    public static class PriorityRunnable implements Runnable {
        private final Runnable task;
        private final int priority;
        /**
         * Atomic because cancel is called on submitting threads while run reads the flag on the
         * pool thread.
         */
        private final AtomicBoolean canceled;
        private TaskFinishListener listener;

        public PriorityRunnable(int priority) {
            this(priority, null);
        }

        public PriorityRunnable(int priority, Runnable task) {
            this.priority = priority;
            this.task = task;
            this.canceled = new AtomicBoolean(false);
        }

        public void cancel() {
            canceled.set(true);
        }

        public int getPriority() {
            return priority;
        }

        public boolean isCanceled() {
            return canceled.get();
        }

        /**
         * 在任务之后执行, 任务取消时不会执行
         */
        public void afterRun() {

        }

        public void setListener(TaskFinishListener listener) {
            this.listener = listener;
        }

        @Override
        public final void run() {
            if (!isCanceled()) {
                if (task != null) {
                    task.run();
                }
                afterRun();
            }

            // The listener is reached whether or not the task was cancelled, so cancelled tasks
            // also leave the pool's queue.
            if (listener != null) {
                listener.onTaskFinished(this);
            }
            if (Logger2.enabled) {
                Log.d("PriorityRunnable", "PlayerThread " + Thread.currentThread().getId() + ": priority " + priority + " end");
            }
        }
    }

}
