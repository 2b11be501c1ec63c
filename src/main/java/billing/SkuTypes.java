/*
 * Maps a product id to its Play Billing product type, with a fallback string for every other id.
 */
package billing;

import com.android.billingclient.api.BillingClient;

/**
 * The Play product type of each product id the app sells.
 */
public class SkuTypes {

    /**
     * The in-app product "pro" is INAPP. The app sells no subscriptions, so any other id has no
     * known type and gets "unknown".
     */
    public static String getSkuType(String sku) {
        // Calling equals on the literal lets a null id fall through to "unknown" without throwing.
        if ("pro".equals(sku)) {
            return BillingClient.SkuType.INAPP;
        }
        return "unknown";
    }
}
