package d8;

/**
 * Set once by cancel; the work that holds it checks isCancelled between steps.
 */
public class CancelToken {
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
