package app.callback;

import kotlin.Function;

/**
 * Represents a function of one argument.
 *
 * @param <P1> the type of the first argument
 * @param <R>  the return type
 */
public interface UnaryFunction<P1, R> extends Function<R> {

    /**
     * Transforms the given value
     *
     * @param value source
     * @return transformed value
     */
    R transform(P1 value);
}
