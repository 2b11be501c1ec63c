/*
 * A zero-argument Kotlin function object that holds the ViewModelStoreOwner; each invoke looks up
 * the SavedStateHandlesVM for it through SavedStateHandleSupport.
 */
package androidx.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the value for SavedStateHandlesProvider's lazy field from the captured owner.
 */
final class SavedStateHandlesProvider$viewModel$2 extends Lambda<SavedStateHandlesVM> implements Function0<SavedStateHandlesVM> {
    final ViewModelStoreOwner $viewModelStoreOwner;

    SavedStateHandlesProvider$viewModel$2(ViewModelStoreOwner viewModelStoreOwner) {
        // Arity 0, matching Function0.
        super(0);
        this.$viewModelStoreOwner = viewModelStoreOwner;
    }

    @Override
    // kotlin.jvm.functions.Function0
    public final SavedStateHandlesVM invoke() {
        return SavedStateHandleSupport.getSavedStateHandlesVM(this.$viewModelStoreOwner);
    }
}
