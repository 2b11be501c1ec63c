/*
 * Takes the product-details LiveData from the BillingClientLifecycle singleton once, at
 * construction. It exposes that LiveData for observing and also offers a direct lookup of the
 * premium product.
 */
package billing;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;
import com.calrilia.musictheory.inappbilling.BillingClientLifecycle;

import java.util.Map;

/**
 * Holds the Upgrade screen's view of the product details, fed by the billing singleton.
 */
public class UpgradeViewModel extends AndroidViewModel {
    private final LiveData<Map<String, SkuDetails>> skuDetailsLiveData;

    public UpgradeViewModel(Application application) {
        super(application);
        skuDetailsLiveData = BillingClientLifecycle.getInstance(application).skuDetailsLiveData;
    }

    public LiveData<Map<String, SkuDetails>> getSkuDetailsLiveData() {
        return skuDetailsLiveData;
    }

    /**
     * The details of the premium product "pro", or null until the store has answered with them.
     */
    public SkuDetails getSkuDetails() {
        // getValue reads the latest value without observing, so this is null until the singleton
        // has published a map; a map without "pro" also yields null.
        Map<String, SkuDetails> skuDetailsMap = skuDetailsLiveData.getValue();
        return skuDetailsMap == null ? null : skuDetailsMap.get("pro");
    }
}
