package app.kotlin.coroutine;

import java.io.Serializable;

import app.kotlin.coroutine.i_2;
import app.callback.p_2;

/**
 * Singleton context with no elements. Fold returns initial, lookup returns null, removal returns
 * itself, and combining returns the other context unchanged.
 */
public final class EmptyContext implements i_2, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }

    @Override
    public <R> R s0(R initial, p_2<? super R, ? super i_2.b_2, ? extends R> operation) {
        x9.g_2.e(operation, "operation");
        return initial;
    }

    @Override
    public <E extends i_2.b_2> E e(i_2.c_2<E> key) {
        x9.g_2.e(key, "key");
        return null;
    }

    /**
     * Constant hash matching a single shared instance.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public i_2 w(i_2.c_2<?> key) {
        x9.g_2.e(key, "key");
        return this;
    }

    @Override
    public i_2 D(i_2 coroutineContext) {
        x9.g_2.e(coroutineContext, "context");
        return coroutineContext;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }
}
