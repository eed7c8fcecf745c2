/*
 * Callback that carries a coroutine context and takes the result to resume with.
 */
package app.kotlin.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {

    CoroutineContext getContext();

    void resumeWith(Object result);
}
