/*
 * Compares two lists element by element in order, counting two nulls as equal but one null as
 * unequal.
 */
package app.util;

import java.util.List;

public class ListUtil {

    /** Same size and pairwise equal elements, in order; two nulls are equal. */
    public static boolean listsEqual(List<?> a, List<?> b) {
        if (a == null || b == null) return a == b;
        return a.equals(b);
    }
}
