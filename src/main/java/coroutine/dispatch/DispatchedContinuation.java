/*
 * Resumes a wrapped continuation with thread context switched in, and holds a per-thread saved
 * context that undispatched children may store into it. afterResume first restores any saved pair,
 * then recovers the result, updates the thread context and resumes uCont. Afterwards it restores
 * the old thread state, unless a parent DispatchedContinuation found through CoroutineContexts
 * already consumed its stored copy. storeThreadLocal and clearThreadLocal are the two halves of
 * that handshake.
 */
package coroutine.dispatch;

import base.Pair;
import base.Tuples;
import base.Unit;
import app.kotlin.coroutine.Continuation;
import app.kotlin.coroutine.CoroutineContext;
import internal.ScopeCoroutine;
import internal.ThreadContexts;

public final class DispatchedContinuation<T> extends ScopeCoroutine<T> {
    /**
     * Holds, per thread, the context and old thread value stored by storeThreadLocal until
     * afterResume restores and removes them.
     */
    private ThreadLocal<Pair<CoroutineContext, Object>> savedContext = new ThreadLocal<>();
    /**
     * Volatile, so a flag set on one thread is seen by afterResume. It stays true after the first
     * store.
     */
    private volatile boolean threadLocalIsSet;

    public final boolean clearThreadLocal() {
        // Returns false only when a store happened and this thread's slot is already empty,
        // meaning afterResume already restored it. The slot is removed in either case.
        boolean z = this.threadLocalIsSet && this.savedContext.get() == null;
        this.savedContext.remove();
        return !z;
    }

    public final void storeThreadLocal(CoroutineContext coroutineContext, Object obj) {
        this.threadLocalIsSet = true;
        this.savedContext.set(Tuples.to(coroutineContext, obj));
    }

    @Override
    protected void afterResume(Object result) {
        // Any pair stored on this thread is restored before the new resume starts, then removed so
        // it cannot be restored twice.
        if (this.threadLocalIsSet) {
            Pair<CoroutineContext, Object> saved = this.savedContext.get();
            if (saved != null) {
                ThreadContexts.restoreThreadContext(saved.getFirst(), saved.getSecond());
            }
            this.savedContext.remove();
        }
        // The raw result is converted through CompletionStates before it is passed to uCont.
        Object recovered = CompletionStates.recoverResult(result, this.uCont);
        Continuation<T> continuation = this.uCont;
        CoroutineContext context = continuation.getContext();
        DispatchedContinuation<?> prepareUndispatchedState = null;
        // NO_THREAD_ELEMENTS means the context changed no thread state, so no parent needs to
        // record anything.
        Object oldValue = ThreadContexts.updateThreadContext(context, null);
        if (oldValue != ThreadContexts.NO_THREAD_ELEMENTS) {
            prepareUndispatchedState = CoroutineContexts.prepareUndispatchedState(continuation, context, oldValue);
        }
        try {
            this.uCont.resumeWith(recovered);
            Unit unit = Unit.INSTANCE;
        } catch (Throwable th) {
            // On failure the old state is restored here, unless the parent reports that it already
            // did so, and the throwable is rethrown.
            if (prepareUndispatchedState == null || prepareUndispatchedState.clearThreadLocal()) {
                ThreadContexts.restoreThreadContext(context, oldValue);
            }
            throw th;
        }
        // A false return means the parent already restored this thread's state, so restoring again
        // here is skipped.
        if (prepareUndispatchedState != null && !prepareUndispatchedState.clearThreadLocal()) {
            return;
        }
        ThreadContexts.restoreThreadContext(context, oldValue);
    }
}
