/*
 * Builds and inspects coroutine contexts. newCoroutineContext merges a scope's context with an
 * added one, attaches a debug id when debugging is on, and adds the default dispatcher if no
 * interceptor is present. The merge folds the scope context through ContextMerger, which combines
 * thread-context elements that share a key and copies the rest. Elements of the added context that
 * are left over are copied through ChildElementCopier and then appended. The undispatched helpers
 * walk caller frames to the nearest DispatchedContinuation and store the context and old thread
 * state in it, for that continuation's afterResume to restore.
 */
package coroutine.dispatch;

import app.kotlin.coroutine.Continuation;
import coroutinecontext.ContinuationInterceptor;
import app.kotlin.coroutine.CoroutineContext;
import app.kotlin.coroutine.EmptyContext;
import frames.CoroutineStackFrame;
import app.callback.SuspendFunction2;
import jvm.Lambda;
import jvm.ObjectRef;

public final class CoroutineContexts {
    /**
     * The fold step over the left-hand context. merged starts as the right-hand context and
     * shrinks as keys are matched.
     */
    private static final class ContextMerger extends Lambda<CoroutineContext> implements SuspendFunction2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
        final boolean fromCopy;
        /**
         * A mutable holder, so removals made during the fold are visible to mergeContexts
         * afterwards.
         */
        final ObjectRef<CoroutineContext> merged;

        ContextMerger(boolean fromCopy, ObjectRef<CoroutineContext> merged) {
            super(2);
            this.fromCopy = fromCopy;
            this.merged = merged;
        }

        @Override
        public final CoroutineContext invoke(CoroutineContext coroutineContext, CoroutineContext.Element element) {
            if (!(element instanceof ThreadContextElement)) {
                return coroutineContext.plus(element);
            }
            // Looks for an element with the same key in what remains of the right-hand context.
            CoroutineContext.Element existing = this.merged.element.get(element.getKey());
            if (existing == null) {
                boolean copy = this.fromCopy;
                ThreadContextElement<?> threadContextElement = (ThreadContextElement) element;
                // Without a match, the left element is copied only when fromCopy is true.
                // Otherwise the same instance is added.
                if (copy) {
                    threadContextElement = threadContextElement.copyForChild();
                }
                return coroutineContext.plus(threadContextElement);
            }
            // The matched key is removed from the right side so the final plus does not add that
            // element a second time.
            this.merged.element = this.merged.element.minusKey(element.getKey());
            // The left element merges with the right one through mergeForChild, and the merge
            // result goes into the accumulated context.
            return coroutineContext.plus(((ThreadContextElement) element).mergeForChild(existing));
        }
    }

    /**
     * Example: left {A with key K, B} and right {A' with key K, C}. The fold keeps B, adds
     * A.mergeForChild(A'), and drops K from the right. The result is {B, merged A} plus {C}.
     */
    private static final CoroutineContext mergeContexts(CoroutineContext coroutineContext, CoroutineContext coroutineContext2, boolean fromCopy) {
        boolean hasThreadContextElement = hasThreadContextElement(coroutineContext);
        boolean hasThreadContextElement2 = hasThreadContextElement(coroutineContext2);
        // Without thread-context elements on either side, no key matching is needed and a plain
        // plus is used.
        if (!hasThreadContextElement && !hasThreadContextElement2) {
            return coroutineContext.plus(coroutineContext2);
        }
        ObjectRef merged = new ObjectRef();
        merged.element = coroutineContext2;
        CoroutineContext coroutineContext3 = coroutineContext.fold(EmptyContext.INSTANCE, new ContextMerger(fromCopy, merged));
        // The right side's leftover elements are re-folded only if it had thread-context elements.
        // This gives any unmatched ones their copyForChild result.
        if (hasThreadContextElement2) {
            merged.element = ((CoroutineContext) merged.element).fold(EmptyContext.INSTANCE, ChildElementCopier.instance);
        }
        return coroutineContext3.plus((CoroutineContext) merged.element);
    }

    private static final boolean hasThreadContextElement(CoroutineContext coroutineContext) {
        // Folds from FALSE with a presence check, so the result is true if any element is a
        // ThreadContextElement. An empty context yields false.
        return ((Boolean) coroutineContext.fold(Boolean.FALSE, ThreadContextPresenceCheck.instance)).booleanValue();
    }

    public static final String getCoroutineName(CoroutineContext coroutineContext) {
        String name;
        // Returns null when debugging is off or no CoroutineId is present.
        if (!ThreadContextUtils.isDebugEnabled()) {
            return null;
        }
        CoroutineId coroutineId = coroutineContext.get(CoroutineId.Key);
        if (coroutineId == null) {
            return null;
        }
        CoroutineName coroutineName = coroutineContext.get(CoroutineName.Key);
        // Falls back to "coroutine" when there is no name element or its name is null. For
        // example, id 7 without a name gives "coroutine#7".
        if (coroutineName == null || (name = coroutineName.getName()) == null) {
            name = "coroutine";
        }
        return name + '#' + coroutineId.getId();
    }

    /**
     * The starting frame is checked only for DispatchedCoroutine, never returned. The loop steps
     * to the caller first, so a result is always a caller frame. Meeting a DispatchedCoroutine, or
     * reaching the end of the chain, yields null.
     */
    public static final DispatchedContinuation<?> findDispatchedParent(CoroutineStackFrame impl) {
        CoroutineStackFrame impl2;
        do {
            if (impl instanceof DispatchedCoroutine) {
                return null;
            }
            impl = impl.getCallerFrame();
            if (impl == null) {
                return null;
            }
        } while (!(impl instanceof DispatchedContinuation));
        impl2 = impl;
        return (DispatchedContinuation) impl2;
    }

    public static final DispatchedContinuation<?> prepareUndispatchedState(Continuation<?> continuation, CoroutineContext coroutineContext, Object obj) {
        if (!(continuation instanceof CoroutineStackFrame)) {
            return null;
        }
        // Works only when the continuation is a stack frame and the context carries
        // UndispatchedMarker. Otherwise it returns null and stores nothing.
        if (coroutineContext.get(UndispatchedMarker.INSTANCE) == null) {
            return null;
        }
        DispatchedContinuation<?> findDispatchedParent = findDispatchedParent((CoroutineStackFrame) continuation);
        if (findDispatchedParent != null) {
            // Stores the context and the old thread value in the found parent. That parent's
            // afterResume restores them on this thread.
            findDispatchedParent.storeThreadLocal(coroutineContext, obj);
        }
        return findDispatchedParent;
    }

    public static final CoroutineContext newCoroutineContext(CoroutineScope coroutineScope, CoroutineContext coroutineContext) {
        // fromCopy is true, so unmatched thread-context elements of the scope are copied for the
        // new coroutine, not shared.
        CoroutineContext mergeContexts = mergeContexts(coroutineScope.getCoroutineContext(), coroutineContext, true);
        CoroutineContext debugContext;
        if (ThreadContextUtils.isDebugEnabled()) {
            // Each new coroutine gets a fresh id from the shared counter's incrementAndGet. The id
            // is used in getCoroutineName.
            debugContext = mergeContexts.plus(new CoroutineId(ThreadContextUtils.getCoroutineIdCounter().incrementAndGet()));
        } else {
            debugContext = mergeContexts;
        }
        // The interceptor check uses the merged context without the id, but the default dispatcher
        // is appended to the version that carries the debug id.
        if (mergeContexts != Dispatchers.getDefault() && mergeContexts.get(ContinuationInterceptor.Key) == null) {
            return debugContext.plus(Dispatchers.getDefault());
        }
        return debugContext;
    }
}
