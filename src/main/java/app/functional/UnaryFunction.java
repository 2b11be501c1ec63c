package app.functional;

import kotlin.Function;

/**
 * Single-argument function; R is also the type argument given to kotlin.Function.
 */
@FunctionalInterface
public interface UnaryFunction<P1, R> extends Function<R> {
    R apply(P1 p1);
}
