/*
 * Declares an abstract base class that implements a0_2 and adds no members.
 */
package androidx.lifecycle;

import c3.a0_2;

public abstract class k_2 implements a0_2 {
}
