/*
 * Acts as a coroutine context key for a subtype element that stays tied to a base key. Lookups
 * match either this key or that base, and tryCast narrows a generic element through the supplied
 * cast function.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import app.functional.UnaryFunction;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKeyedElement<B extends Element, E extends B> implements Key<E> {
    private final Key<?> key;
    private final UnaryFunction<Element, E> safeCast;

    @SuppressWarnings("unchecked")
    public AbstractKeyedElement(Key<B> baseKey, UnaryFunction<? super Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (UnaryFunction<Element, E>)safeCast;
        // Collapses chains: if the base is itself such a key, its stored root is kept, so every
        // derived key compares against one top-level key.
        this.key = baseKey instanceof AbstractKeyedElement ? ((AbstractKeyedElement<?, ?>) baseKey).key : baseKey;
    }

    public final boolean isKeyOf(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.key == key;
    }

    public final E tryCast(Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.safeCast.apply(element);
    }

}
