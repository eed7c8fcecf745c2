/*
 * Runs tasks after a delay on one shared background HandlerThread and lets callers cancel them by
 * an integer token. postDelayed draws a fresh token from an atomic counter, wraps the task and an
 * optional target Handler in a TriggerTask, and sends it as a delayed Message whose what field is
 * that token. When the message fires, TimeoutHandler hands the task to the target Handler or runs
 * it on the background thread. cancel removes pending messages with that token, so it only has an
 * effect before delivery.
 */
package app.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import app.util.Logger2;

import java.util.concurrent.atomic.AtomicInteger;

public class TimeoutTrigger {
    private static volatile TimeoutTrigger instance;
    private volatile Handler handler;
    private final Object lock = new Object();

    // 原子计数器，确保Token的唯一性
    private final AtomicInteger tokenCounter = new AtomicInteger(1000);

    private TimeoutTrigger() {
        // 私有构造函数，实现单例模式
    }

    public static TimeoutTrigger getInstance() {
        if (instance == null) {
            synchronized (TimeoutTrigger.class) {
                if (instance == null) {
                    instance = new TimeoutTrigger();
                }
            }
        }
        return instance;
    }

    // 获取或初始化Handler
    private Handler getHandler() {
        // The handler and its thread are created once, on the first post or cancel, under lock.
        // Later calls reuse them, so every task shares one background thread.
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    // 创建后台线程处理消息
                    HandlerThread handlerThread = new HandlerThread("TimeoutTriggerThread",
                            Process.THREAD_PRIORITY_BACKGROUND);
                    handlerThread.start();

                    // 确保在同步块内为volatile变量赋值
                    Handler tempHandler = new TimeoutHandler(handlerThread.getLooper());

                    // 使用 synchronized 确保可见性
                    synchronized (lock) {
                        handler = tempHandler;
                    }
                }
            }
        }
        return handler;
    }

    /**
     * 发布一个延迟任务，并返回其Token以便后续取消。
     *
     * @param task         要执行的任务
     * @param delay        延迟时间（毫秒）
     * @param targetHandler 任务目标线程
     * @return 任务Token
     */
    public int postDelayed(Runnable task, long delay, final Handler targetHandler) {
        // 生成唯一Token
        int token = tokenCounter.incrementAndGet();

        // 使用内部静态类作为回调的包装器
        TriggerTask trigger = new TriggerTask(task, targetHandler);

        // 确保Handler已初始化
        Handler triggerHandler = getHandler();

        // 发送延迟消息
        Message message = triggerHandler.obtainMessage(token, trigger);
        // The token is also the message's what field, which removeMessages in cancel matches on.
        triggerHandler.sendMessageDelayed(message, delay);

        return token;
    }

    /**
     * 根据Token取消尚未执行的任务。
     *
     * @param token postDelayed 返回的 Token
     */
    public void cancel(int token) {
        // Tokens start at 1001, so issued ones are positive. Once the counter wraps past
        // Integer.MAX_VALUE, tokens become negative and this check ignores them.
        if (token > 0) {
            getHandler().removeMessages(token);
        }
    }

    /**
     * 内部静态类，包装了要执行的任务和目标Handler。
     */
    private static final class TriggerTask {
        private final Runnable task;
        private final Handler targetHandler;
        public TriggerTask(Runnable task, Handler targetHandler) {
            this.task = task;
            this.targetHandler = targetHandler;
        }
    }

    // 内部Handler类，处理延迟消息
    private static class TimeoutHandler extends Handler {
        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 处理包装了Runnable和目标Handler的对象
            Object obj = msg.obj;
            if (obj instanceof TriggerTask) {
                TriggerTask tt = (TriggerTask) obj;

                // 捕获任务执行异常
                try {
                    // With a target, the task is posted again and runs on that handler's thread,
                    // outside this try. Without one, it runs here on the background thread and its
                    // exceptions are logged.
                    if (tt.targetHandler != null){
                        tt.targetHandler.post(tt.task);
                    }else{
                        tt.task.run();
                    }
                } catch (Exception e) {
                    Logger2.logException("TimeoutTrigger", e);
                }
            }
        }
    }
}
