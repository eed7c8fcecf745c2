package app.callback;

import app.function.Producer;

/**
 * Represents a producer of a result object.
 * @param <R> the output type
 */
public interface ResultSupplier<R> extends Producer<R> {
}
