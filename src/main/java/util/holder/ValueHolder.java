/*
 * Holds exactly one non-null value, with nothing to release.
 */
package util.holder;

import java.util.Objects;

import core.Holder;

public class ValueHolder<T> implements Holder<T> {
    protected final T value;

    public ValueHolder(T value) {
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public void release() { }

    @Override
    public final int getSize() { return 1; }

    /**
     * Returns the runtime class, which can be a subclass of T.
     */
    @Override
    public Class<T> getValueClass() { return (Class<T>)this.value.getClass(); }

    @Override
    public final T get() { return this.value; }
}
