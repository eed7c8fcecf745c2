/*
 * A fold step that reports whether any element seen so far is a ThreadContextElement. One shared
 * instance is used by CoroutineContexts.hasThreadContextElement.
 */
package coroutine.dispatch;

import app.kotlin.coroutine.CoroutineContext;
import app.callback.SuspendFunction2;
import jvm.Lambda;

final class ThreadContextPresenceCheck extends Lambda<Boolean> implements SuspendFunction2<Boolean, CoroutineContext.Element, Boolean> {
    public static final ThreadContextPresenceCheck instance = new ThreadContextPresenceCheck();

    ThreadContextPresenceCheck() {
        super(2);
    }

    public final Boolean accumulatePresence(boolean found, CoroutineContext.Element element) {
        // Once found is true it stays true, so the fold result is true if any element matched,
        // whatever the order.
        return Boolean.valueOf(found || (element instanceof ThreadContextElement));
    }

    @Override
    public Boolean invoke(Boolean found, CoroutineContext.Element element) {
        return accumulatePresence(found.booleanValue(), element);
    }
}
