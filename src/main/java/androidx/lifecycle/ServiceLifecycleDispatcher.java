/*
 * Feeds a service's callbacks into a LifecycleRegistry as lifecycle events, each posted to the
 * front of the handler's queue. Only the latest DispatchRunnable is kept. Posting another first
 * runs the previous one directly, so events reach the registry in call order even if the looper
 * has not run them yet. The handler's later run of an already executed runnable then does nothing.
 */
package androidx.lifecycle;

import android.os.Handler;

public class ServiceLifecycleDispatcher {

    /**
     * Dispatches its event at most once, whether run early by postDispatchRunnable or later by the
     * handler.
     */
    static class DispatchRunnable implements Runnable {
        final Lifecycle.Event mEvent;
        private boolean mWasExecuted = false;
        private final LifecycleRegistry mRegistry;

        DispatchRunnable(LifecycleRegistry registry, Lifecycle.Event event) {
            this.mRegistry = registry;
            this.mEvent = event;
        }

        @Override
        public void run() {
            if (!mWasExecuted) {
                mRegistry.handleLifecycleEvent(mEvent);
                // Set only after the dispatch returns, so if handleLifecycleEvent throws, the
                // runnable stays pending and a later run retries it.
                mWasExecuted = true;
            }
        }
    }

    private final Handler mHandler;
    private final LifecycleRegistry mRegistry;
    private DispatchRunnable mLastDispatchRunnable;
    {
        // Handler() binds to the constructing thread's Looper, so this must be built on a thread
        // that has one.
        mHandler = new Handler();
    }
    public ServiceLifecycleDispatcher(LifecycleOwner owner) {
        // The registry is created and owned here and is handed out through getLifecycle.
        mRegistry = new LifecycleRegistry(owner);
    }
    // runs the previous event's dispatch before queueing the new one
    private void postDispatchRunnable(Lifecycle.Event event) {
        if (mLastDispatchRunnable != null) {
            mLastDispatchRunnable.run();
        }
        mLastDispatchRunnable = new DispatchRunnable(mRegistry, event);
        // Front of queue puts this event ahead of other pending messages.
        mHandler.postAtFrontOfQueue(mLastDispatchRunnable);

    }
    /**
     * Queuing ON_DESTROY runs the pending ON_STOP synchronously first, so STOP always precedes
     * DESTROY.
     */
    public void onServicePreSuperOnDestroy() {
        postDispatchRunnable(Lifecycle.Event.ON_STOP);
        postDispatchRunnable(Lifecycle.Event.ON_DESTROY);
    }
    public Lifecycle getLifecycle() {
        return mRegistry;
    }
    public void onServicePreSuperOnBind() {
        // Binding and starting both send ON_START.
        postDispatchRunnable(Lifecycle.Event.ON_START);
    }
    public void onServicePreSuperOnCreate() {
        postDispatchRunnable(Lifecycle.Event.ON_CREATE);
    }
    public void onServicePreSuperOnStart() {
        postDispatchRunnable(Lifecycle.Event.ON_START);
    }
}
