package app.kotlin.coroutine;

import app.kotlin.coroutine.i_2;

/**
 * Result holder resumed through resumeWith, with a context from getContext.
 */
public interface Continuation<T> {

    i_2 getContext();

    void resumeWith(Object result);
}
