package app.callback;

import app.function.Producer;

/**
 * Represents a function of one argument.
 *
 * @param <P1> the type of the first argument
 * @param <R>  the return type
 */
public interface UnaryFunction<P1, R> extends Producer<R> {

    /**
     * Transforms the given value
     *
     * @param value source
     * @return transformed value
     */
    R transform(P1 value);
}
