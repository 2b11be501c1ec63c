package app.coroutines;

import java.io.Serializable;

import functional.Function2;
import internal.Intrinsics;

/**
 * Context with no elements; it acts as the identity for plus and minusKey.
 */
public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE;

    private EmptyContext() {}

    static {
        // The constructor is private, so this instance is the only one.
        EmptyContext emptyContext = new EmptyContext();
        INSTANCE = emptyContext;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        Intrinsics.checkParameterNotNull(operation, "operation");
        // There are no elements to fold, so initial is returned unchanged.
        return initial;
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        Intrinsics.checkParameterNotNull(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        Intrinsics.checkParameterNotNull(key, "key");
        // Removing a key from an empty context leaves it empty.
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkParameterNotNull(context, "context");
        // Empty plus c gives c itself, unchanged.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
