/*
 * Key that belongs to a base key, so that a lookup by the base key can also match elements stored
 * under this key. The constructor keeps the root of any chain of such keys, isSubKey compares
 * against this key or that root, and cast applies the stored function to narrow a general element.
 */
package app.kotlin.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final CoroutineContext.Key<?> topKey;
    private final Function1<CoroutineContext.Element, E> safeCast;

    public ContextKey(CoroutineContext.Key<B> key, Function1<? super CoroutineContext.Element, ? extends E> unaryFunction) {
        Intrinsics.checkNotNullParameter(key, "baseKey");
        Intrinsics.checkNotNullParameter(unaryFunction, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) unaryFunction;
        // A key built on another ContextKey takes over that key's root, so every key in a chain
        // reports the same topmost key.
        this.topKey = key instanceof ContextKey ? ((ContextKey<?, ?>) key).topKey : key;
    }

    public final boolean isSubKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topKey == key;
    }

    public final E cast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.safeCast.invoke(element);
    }
}
