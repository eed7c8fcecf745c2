package app.context;

import java.util.logging.Level;
import java.util.logging.Logger;

import io.grpc.Context;

final class ThreadLocalContextStorage extends Context.Storage {
    private static final Logger LOGGER = Logger.getLogger(ThreadLocalContextStorage.class.getName());
    /**
     * ROOT is stored as null, and current maps null back to ROOT.
     */
    static final ThreadLocal<Context> contextHolder = new ThreadLocal<Context>();

    @Override
    public Context current() {
        Context current = contextHolder.get();
        if (current == null) {
            return Context.ROOT;
        } else {
            return current;
        }
    }

    @Override
    public void detach(Context theEffectContext, Context toContext) {
        // A mismatch is only logged with a stack trace. The restore still happens.
        if (current() != theEffectContext) {
            LOGGER.log(Level.SEVERE, "Context was not attached when detaching",
                    new Throwable().fillInStackTrace());
        }
        if (toContext != Context.ROOT) {
            contextHolder.set(toContext);
        } else {
            contextHolder.set(null);
        }
    }

    @Override
    public Context doAttach(Context toContext) {
        // Returns the previous context so the caller can pass it to detach later.
        Context current = current();
        contextHolder.set(toContext);
        return current;
    }
}
