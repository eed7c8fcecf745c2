package app.context;

import java.util.logging.Level;
import java.util.logging.Logger;

final class ThreadLocalContextStorage extends Context2.ContextStorage {
    private static final Logger LOGGER = Logger.getLogger(ThreadLocalContextStorage.class.getName());
    /**
     * ROOT is stored as null, and getContext maps null back to ROOT.
     */
    static final ThreadLocal<Context2> contextHolder = new ThreadLocal<Context2>();

    @Override
    public Context2 getContext() {
        Context2 current = contextHolder.get();
        if (current == null) {
            return Context2.ROOT;
        } else {
            return current;
        }
    }

    @Override
    public void restore(Context2 theEffectContext, Context2 toContext) {
        // A mismatch is only logged with a stack trace. The restore still happens.
        if (getContext() != theEffectContext) {
            LOGGER.log(Level.SEVERE, "Context was not attached when detaching",
                    new Throwable().fillInStackTrace());
        }
        if (toContext != Context2.ROOT) {
            contextHolder.set(toContext);
        } else {
            contextHolder.set(null);
        }
    }

    @Override
    public Context2 attach(Context2 toContext) {
        // Returns the previous context so the caller can pass it to restore later.
        Context2 current = getContext();
        contextHolder.set(toContext);
        return current;
    }
}
