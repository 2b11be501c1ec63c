package app.functional;

import kotlin.Function;

/**
 * Four-argument function; R is also the type argument given to kotlin.Function.
 */
@FunctionalInterface
public interface QuaternaryFunction<P1, P2, P3, P4, R> extends Function<R> {
    R apply(P1 p1, P2 p2, P3 p3, P4 p4);
}
