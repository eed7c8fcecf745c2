package app.callback;

import kotlin.Function;

/**
 * Represents a producer of a result object.
 * @param <R> the output type
 */
public interface ResultSupplier<R> extends Function<R> {
}
