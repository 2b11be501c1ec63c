package app.tracker;

import android.content.Context;

import androidx.work.Logger;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for Constraint Trackers.
 *
 * @param <T> The type of the state held and tracked by this tracker.
 */
public abstract class ConstraintTracker<T> {
    protected final Context appContext;

    // Executor used to notify listeners of state changes.
    protected final TaskExecutor taskExecutor;

    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");

    // Guards currentState and listeners.
    private final Object lock = new Object();
    T currentState;
    private final Set<ConstraintListener<T>> listeners = new LinkedHashSet<>();

    /**
     * Keeps the application context, not the one passed in, so the tracker does not hold on to an
     * activity or service context.
     */
    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    /**
     * Adds a listener to this tracker. This listener will be invoked with constraint changes that
     * pertain to this tracker. In addition this tracker can start tracking constraint changes if
     * necessary.
     *
     * @param listener An instance of {@link ConstraintListener}.
     */
    public void addListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // Set.add returns false for a listener that is already registered, so a duplicate gets
            // no second initial callback.
            if (listeners.add(listener)) {
                // Only the first listener reads the initial state and starts tracking. Later
                // listeners get the cached state.
                if (listeners.size() == 1) {
                    currentState = getInitialState();
                    Logger.get().debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), currentState));
                    startTracking();
                }
                listener.onConstraintChanged(currentState);
            }
        }
    }

    /**
     * Removes a listener and stops tracking changes if necessary.
     *
     * @param listener An instance of {@link ConstraintListener}.
     */
    public void removeListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // Tracking stops only when the last registered listener goes. Removing an unknown
            // listener changes nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    /**
     * Updates the state of the object and notifies listeners if the state has changed.
     *
     * @param newState The new state.
     */
    public void setState(final T newState) {
        synchronized (lock) {
            // The reference check covers null to null and the same object. Otherwise equals
            // decides, and a change from a value to null still counts.
            if (currentState != newState && (currentState == null || !currentState.equals(newState))) {
                currentState = newState;

                // Snapshot taken under the lock, so the executor never iterates the live set. Each
                // run passes on the state it was queued with, not a later one.
                final List<ConstraintListener<T>> listenersCopy = new ArrayList(listeners);
                taskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (ConstraintListener<T> listener : listenersCopy) {
                            listener.onConstraintChanged(newState);
                        }
                    }
                });
            }
        }
    }

    /**
     * @return The initial state of the constraint.
     */
    public abstract T getInitialState();

    /**
     * Starts tracking the state changes for the implementing class. Subclasses should call
     * #setState(T) when the state changes.
     */
    public abstract void startTracking();

    /**
     * Stops tracking the state changes for the implementing class.
     */
    public abstract void stopTracking();
}
