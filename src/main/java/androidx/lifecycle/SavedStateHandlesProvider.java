/*
 * Acts as the saved-state provider for a set of SavedStateHandle objects kept in a lazily created
 * SavedStateHandlesVM. performRestore pulls this provider's own bundle out of the registry once,
 * and consumeRestoredStateForKey hands out and removes one child bundle per key from it. saveState
 * starts from whatever restored entries are still unconsumed and overlays each handle's current
 * non-empty state under its key, so leftover entries are saved again.
 */
package androidx.lifecycle;

import android.os.Bundle;

import java.util.Map;

import androidx.savedstate.SavedStateRegistry;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps restored bundles until each key is consumed once through consumeRestoredStateForKey, and
 * merges the leftovers back on save.
 */
public final class SavedStateHandlesProvider implements SavedStateRegistry.SavedStateProvider {
    /**
     * Lazy holder whose value getViewModel casts to SavedStateHandlesVM; it is built from the
     * owner passed to the constructor and computed on first access.
     */
    private final Lazy viewModel$delegate;
    /**
     * True once performRestore has read from the registry; saveState resets it.
     */
    private boolean restored;

    /**
     * Bundle taken from the registry under this provider's key; null when nothing was restored or
     * once every key in it has been consumed.
     */
    private Bundle restoredState;
    private final SavedStateRegistry savedStateRegistry;

    public SavedStateHandlesProvider(SavedStateRegistry savedStateRegistry, final ViewModelStoreOwner viewModelStoreOwner) {
        Intrinsics.checkNotNullParameter(savedStateRegistry, "savedStateRegistry");
        Intrinsics.checkNotNullParameter(viewModelStoreOwner, "viewModelStoreOwner");
        this.savedStateRegistry = savedStateRegistry;
        this.viewModel$delegate = LazyKt.lazy(new SavedStateHandlesProvider$viewModel$2(viewModelStoreOwner));
    }

    private final SavedStateHandlesVM getViewModel() {
        return (SavedStateHandlesVM) this.viewModel$delegate.getValue();
    }

    @Override // androidx.savedstate.SavedStateRegistry.SavedStateProvider
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle bundle2 = this.restoredState;
        if (bundle2 != null) {
            bundle.putAll(bundle2);
        }
        // Handle entries override restored entries with the same key, because putBundle runs after
        // putAll.
        for (Map.Entry<String, SavedStateHandle> entry : getViewModel().getHandles().entrySet()) {
            String key = entry.getKey();
            Bundle state = entry.getValue().savedStateProvider().saveState();
            // Handles that report Bundle.EMPTY are skipped, so any restored bundle under that key
            // stays as it was.
            if (!Intrinsics.areEqual(state, Bundle.EMPTY)) {
                bundle.putBundle(key, state);
            }
        }
        // Makes the next performRestore() call read from the registry again.
        this.restored = false;
        return bundle;
    }

    public final Bundle consumeRestoredStateForKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Reads the registry first if needed, so callers do not have to call performRestore
        // beforehand.
        performRestore();
        Bundle bundle = this.restoredState;
        Bundle bundle3 = bundle != null ? bundle.getBundle(key) : null;
        Bundle bundle4 = this.restoredState;
        if (bundle4 != null) {
            // Removing the key hands each restored bundle out only once; a second call for the
            // same key returns null.
            bundle4.remove(key);
        }
        Bundle bundle5 = this.restoredState;
        // Clearing the emptied bundle lets saveState skip the putAll.
        if (bundle5 != null && bundle5.isEmpty()) {
            this.restoredState = null;
        }
        return bundle3;
    }

    public final void performRestore() {
        // Runs only once until the next saveState. getViewModel() also forces creation of the lazily
        // built view model.
        if (!this.restored) {
            this.restoredState = this.savedStateRegistry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider");
            this.restored = true;
            getViewModel();
        }
    }
}
