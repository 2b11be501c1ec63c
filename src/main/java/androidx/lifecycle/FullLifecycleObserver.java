/*
 * Extends LifecycleObserver with six callbacks, each taking a LifecycleOwner; an implementer must
 * supply every one.
 */
package androidx.lifecycle;

interface FullLifecycleObserver extends LifecycleObserver {
    void a(LifecycleOwner lifecycleOwner);

    void b(LifecycleOwner lifecycleOwner);

    void d(LifecycleOwner lifecycleOwner);

    void f(LifecycleOwner lifecycleOwner);

    void g(LifecycleOwner lifecycleOwner);

    void i(LifecycleOwner lifecycleOwner);
}
