package androidx.lifecycle;

import android.os.Handler;

public class h0_2 {

    /**
     * Dispatches its event at most once, whether run early by f or later by the handler.
     */
    static class DispatchRunnable implements Runnable {
        final Lifecycle.Event e;
        private boolean f = false;
        private final LifecycleRegistry d;

        DispatchRunnable(LifecycleRegistry d, Lifecycle.Event e) {
            this.d = d;
            this.e = e;
        }

        @Override
        public void run() {
            if (!f) {
                d.handleLifecycleEvent(e);
                f = true;
            }
        }
    }

    private final Handler b;
    private final LifecycleRegistry a;
    private DispatchRunnable c;
    {
        // Handler() binds to the constructing thread's Looper, so this must be built on a thread
        // that has one.
        b = new Handler();
    }
    public h0_2(LifecycleOwner owner) {
        a = new LifecycleRegistry(owner);
    }
    // runs the previous event's dispatch before queueing the new one
    private void f(Lifecycle.Event event) {
        if (c != null) {
            c.run();
        }
        c = new DispatchRunnable(a, event);
        // Front of queue puts this event ahead of other pending messages.
        b.postAtFrontOfQueue(c);

    }
    /**
     * Queuing ON_DESTROY runs the pending ON_STOP synchronously first, so STOP always precedes
     * DESTROY.
     */
    public void d() {
        f(Lifecycle.Event.ON_STOP);
        f(Lifecycle.Event.ON_DESTROY);
    }
    public Lifecycle getLifecycle() {
        return a;
    }
    public void b() {
        f(Lifecycle.Event.ON_START);
    }
    public void c() {
        f(Lifecycle.Event.ON_CREATE);
    }
    public void onServicePreSuperOnStart() {
        f(Lifecycle.Event.ON_START);
    }
}
