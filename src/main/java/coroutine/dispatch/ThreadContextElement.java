/*
 * A thread-context element that can also produce its own copy for a child coroutine, or a
 * combination with an element of the same key. CoroutineContexts uses both when building a child's
 * context.
 */
package coroutine.dispatch;

import app.kotlin.coroutine.CoroutineContext;

public interface ThreadContextElement<S> extends ThreadStateElement<S> {
    ThreadContextElement<S> copyForChild();

    CoroutineContext mergeForChild(CoroutineContext.Element overwritingElement);
}
