package app.executor;

/**
 * Called by a PriorityRunnable after its run, on the thread that ran it.
 */
public interface TaskFinishListener {

    void onTaskFinished(PriorityThreadPool.PriorityRunnable priorityRunnable);

}
