package androidx.lifecycle;

import app.functional.Function0;
import u2.Lambda;

/**
 * Supplies the value for SavedStateHandlesProvider's lazy field from the captured owner.
 */
final class d0_2$a extends Lambda<SavedStateHandlesVM> implements Function0<SavedStateHandlesVM> {
    final ViewModelStoreOwner val$e;

    d0_2$a(ViewModelStoreOwner viewModelStoreOwner) {
        super(0);
        this.val$e = viewModelStoreOwner;
    }

    @Override
    // app.functional.Function0
    public final SavedStateHandlesVM b() {
        return SavedStateHandleSupport.e(this.val$e);
    }
}
