package app.functional;

import i2.c_2;

/**
 * Single-argument function; R is also the type argument given to c_2.
 */
@FunctionalInterface
public interface UnaryFunction<P1, R> extends c_2<R> {
    R apply(P1 p1);
}
