package a3;

import j2.n_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import u2.Intrinsics;

class h_2 extends g_2 {

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.e(sequence, "<this>");
        return n_2.h(toMutableList(sequence));
    }

    /**
     * Returns a new ArrayList holding every element in iteration order.
     */
    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        Intrinsics.e(sequence, "<this>");
        return toCollection(sequence, new ArrayList<>());
    }

    /**
     * Consumes the whole sequence and returns the same destination instance. An endless sequence
     * never returns.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Intrinsics.e(sequence, "<this>");
        Intrinsics.e(destination, "destination");
        Iterator<? extends T> iterator = sequence.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            destination.add(item);
        }
        return destination;
    }

}
