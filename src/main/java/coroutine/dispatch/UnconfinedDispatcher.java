/*
 * A dispatcher that never asks for dispatch, so work resumes on the calling thread. Its dispatch
 * call is allowed only when a YieldContext is present, and then it just marks that dispatch was
 * needed.
 */
package coroutine.dispatch;

import app.kotlin.coroutine.CoroutineContext;

public final class UnconfinedDispatcher extends DispatcherBase {
    public static final UnconfinedDispatcher instance = new UnconfinedDispatcher();

    private UnconfinedDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // Only a yield sets a YieldContext. Any other dispatch call throws
        // UnsupportedOperationException.
        YieldContext yieldContext = coroutineContext.get(YieldContext.Key);
        if (yieldContext != null) {
            yieldContext.dispatchNeeded = true;
            return;
        }
        throw new UnsupportedOperationException("Dispatchers.Unconfined.dispatch function can only be used by the yield function. If you wrap Unconfined dispatcher in your code, make sure you properly delegate isDispatchNeeded and dispatch calls.");
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext coroutineContext) {
        // Always false, so callers run the continuation in place instead of calling dispatch.
        return false;
    }

    @Override
    public String toString() {
        return "Dispatchers.Unconfined";
    }
}
