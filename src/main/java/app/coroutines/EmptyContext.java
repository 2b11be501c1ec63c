/*
 * Provides a context holding no elements, as one shared instance: lookups find nothing, folding
 * yields the start value, removing changes nothing, and adding another context returns that
 * context unchanged.
 */
package app.coroutines;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE;

    private EmptyContext() {}

    static {
        EmptyContext emptyContext = new EmptyContext();
        INSTANCE = emptyContext;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // No elements exist, so operation is never invoked.
        return initial;
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Empty is the identity for plus, so the argument itself is the result.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
