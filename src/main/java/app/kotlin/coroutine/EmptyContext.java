/*
 * Singleton coroutine context with no elements. Folding returns the initial value without calling
 * the operation, and lookups return null. Removing a key returns this same instance, and adding a
 * context returns that context unchanged, so the empty context is the identity for plus.
 */
package app.kotlin.coroutine;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    /**
     * The private constructor leaves INSTANCE as the only instance this class's code creates.
     */
    private EmptyContext() {
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "context");
        // Empty plus X is just X, so no merging is done.
        return coroutineContext;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }
}
