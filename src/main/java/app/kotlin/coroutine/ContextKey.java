package app.kotlin.coroutine;

import app.kotlin.coroutine.i_2;
import app.callback.l_2;

public abstract class ContextKey<B extends i_2.b_2, E extends B> implements i_2.c_2<E> {
    private final i_2.c_2<?> topKey;
    private final l_2<i_2.b_2, E> safeCast;

    public ContextKey(i_2.c_2<B> key, l_2<? super i_2.b_2, ? extends E> unaryFunction) {
        x9.g_2.e(key, "baseKey");
        x9.g_2.e(unaryFunction, "safeCast");
        // Unchecked cast that widens the function type. cast returns whatever it yields.
        this.safeCast = (l_2<i_2.b_2, E>) (l_2) unaryFunction;
        // Chains collapse to one root: C built on B built on A stores A.
        this.topKey = key instanceof ContextKey ? ((ContextKey<?, ?>) key).topKey : key;
    }

    public final boolean isSubKey(i_2.c_2<?> key) {
        x9.g_2.e(key, "key");
        // Matches this key or the root key, by identity.
        return key == this || this.topKey == key;
    }

    public final E cast(i_2.b_2 element) {
        x9.g_2.e(element, "element");
        return this.safeCast.d(element);
    }
}
