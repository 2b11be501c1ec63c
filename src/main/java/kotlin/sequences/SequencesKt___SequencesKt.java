/*
 * Copies a sequence into collections: toList builds a list through toMutableList, which fills a
 * new ArrayList through toCollection, and then passes it to CollectionsKt.optimizeReadOnlyList for
 * the read-only result. Each step first checks its receiver for null, naming it "<this>" in the
 * failure.
 */
package kotlin.sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

class SequencesKt___SequencesKt extends SequencesKt___SequencesJvmKt {

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // The list given to optimizeReadOnlyList already holds every element, so the whole
        // sequence is consumed before any result exists.
        return CollectionsKt.optimizeReadOnlyList(toMutableList(sequence));
    }

    /**
     * Returns a new ArrayList holding every element in iteration order.
     */
    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return toCollection(sequence, new ArrayList<>());
    }

    /**
     * Consumes the whole sequence and returns the same destination instance. An endless sequence
     * never returns.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Iterator<? extends T> iterator = sequence.iterator();
        // Elements go in one at a time through add, so a Set destination drops duplicates and the
        // returned collection can be smaller than the sequence.
        while (iterator.hasNext()) {
            T item = iterator.next();
            destination.add(item);
        }
        return destination;
    }

}
