package androidx.lifecycle;

import android.os.Bundle;

import java.util.Map;

import i2.Lazy;
import i2.LazyKt;
import n0.SavedStateRegistry;
import u2.Intrinsics;

/**
 * Keeps restored bundles until each key is consumed once through b, and merges the leftovers back
 * on save.
 */
public final class SavedStateHandlesProvider implements SavedStateRegistry.SavedStateProvider {
    private final Lazy d;
    private boolean restored;

    private Bundle restoredState;
    private final SavedStateRegistry savedStateRegistry;

    public SavedStateHandlesProvider(SavedStateRegistry savedStateRegistry, final ViewModelStoreOwner viewModelStoreOwner) {
        Intrinsics.e(savedStateRegistry, "savedStateRegistry");
        Intrinsics.e(viewModelStoreOwner, "viewModelStoreOwner");
        this.savedStateRegistry = savedStateRegistry;
        this.d = LazyKt.a(new d0_2$a(viewModelStoreOwner));
    }

    private final SavedStateHandlesVM c() {
        return (SavedStateHandlesVM) this.d.getValue();
    }

    @Override // n0.SavedStateRegistry.SavedStateProvider
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        // Unconsumed restored entries are copied first, so a live handle with the same key
        // overwrites them.
        Bundle bundle2 = this.restoredState;
        if (bundle2 != null) {
            bundle.putAll(bundle2);
        }
        for (Map.Entry<String, SavedStateHandle> entry : c().f().entrySet()) {
            String key = entry.getKey();
            Bundle state = entry.getValue().d().a();
            // Empty handle states are left out of the saved bundle.
            if (!Intrinsics.a(state, Bundle.EMPTY)) {
                bundle.putBundle(key, state);
            }
        }
        // Makes the next d() call read from the registry again.
        this.restored = false;
        return bundle;
    }

    public final Bundle b(String str) {
        Intrinsics.e(str, "key");
        d();
        Bundle bundle = this.restoredState;
        // Returns null when nothing was restored for the key. The entry is removed afterwards, so
        // it is handed out only once.
        Bundle bundle3 = bundle != null ? bundle.getBundle(str) : null;
        Bundle bundle4 = this.restoredState;
        if (bundle4 != null) {
            bundle4.remove(str);
        }
        Bundle bundle5 = this.restoredState;
        // Emptied restored state is dropped, so saveState has nothing left to merge.
        if (bundle5 != null && bundle5.isEmpty()) {
            this.restoredState = null;
        }
        return bundle3;
    }

    public final void d() {
        // Runs only once until the next saveState. c() also forces creation of the lazily built
        // view model.
        if (!this.restored) {
            this.restoredState = this.savedStateRegistry.b("androidx.lifecycle.internal.SavedStateHandlesProvider");
            this.restored = true;
            c();
        }
    }
}
