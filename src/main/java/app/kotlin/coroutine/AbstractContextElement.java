package app.kotlin.coroutine;

import app.kotlin.coroutine.i_2;
import app.callback.p_2;

/**
 * Element with a fixed key returned by getKey. Every other method passes this element to the
 * i_2.b_2.a_2 helpers.
 */
public abstract class AbstractContextElement implements i_2.b_2 {
    private final i_2.c_2<?> key;

    public AbstractContextElement(i_2.c_2<?> key) {
        // The key goes through x9.g_2.e with its parameter name before being stored.
        x9.g_2.e(key, "key");
        this.key = key;
    }

    @Override
    public <R> R s0(R initial, p_2<? super R, ? super i_2.b_2, ? extends R> operation) {
        return i_2.b_2.a_2.a(this, initial, operation);
    }

    @Override
    public <E extends i_2.b_2> E e(i_2.c_2<E> key) {
        return i_2.b_2.a_2.b(this, key);
    }

    @Override
    public i_2.c_2<?> getKey() {
        return this.key;
    }

    @Override
    public i_2 w(i_2.c_2<?> key) {
        return i_2.b_2.a_2.c(this, key);
    }

    @Override
    public i_2 D(i_2 coroutineContext) {
        return i_2.b_2.a_2.d(this, coroutineContext);
    }
}
