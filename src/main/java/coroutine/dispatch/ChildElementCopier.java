/*
 * A fold step that adds each context element to the accumulated context and replaces
 * thread-context elements with their copyForChild result. One shared instance is used when the
 * remaining elements of an added context are copied during a merge.
 */
package coroutine.dispatch;

import app.kotlin.coroutine.CoroutineContext;
import app.callback.SuspendFunction2;
import jvm.Lambda;

final class ChildElementCopier extends Lambda<CoroutineContext> implements SuspendFunction2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    public static final ChildElementCopier instance = new ChildElementCopier();

    ChildElementCopier() {
        super(2);
    }

    @Override
    public final CoroutineContext invoke(CoroutineContext coroutineContext, CoroutineContext.Element element) {
        // Ordinary elements are added unchanged. Only elements implementing ThreadContextElement
        // are copied.
        if (!(element instanceof ThreadContextElement)) {
            return coroutineContext.plus(element);
        }
        return coroutineContext.plus(((ThreadContextElement) element).copyForChild());
    }
}
