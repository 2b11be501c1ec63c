// Stand-in for the Google Play Billing Library 4.x class com.android.billingclient.api.BillingClient.
// Google Play is not on this machine. This client connects, knows the in-app product "pro" with a
// price of its own, answers that nothing was bought, and launchBillingFlow ends unpaid (the
// PurchasesUpdatedListener gets USER_CANCELED and no purchase). Only a test's own call to
// setTestPurchases can make it report a purchase. Answers arrive on the main thread, as from Play.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases; the library's build throws
         * IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The one product this store knows: the in-app product "pro", US$ 4.99. */
    private static final String PRO_SKU = "pro";
    private static final long PRO_PRICE_MICROS = 4_990_000L;
    private static final String PRO_CURRENCY = "USD";

    /** Purchases a test has set; empty unless a test calls setTestPurchases. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored; the library needs it to reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * TEST ONLY: nothing in the app calls this. Sets the in-app purchases (one per sku, not yet
     * acknowledged) that queryPurchasesAsync reports from now on; call it with no arguments to
     * go back to "nothing bought". This is the only way a purchase can exist here.
     */
    public static void setTestPurchases(String... skus) {
        synchronized (testPurchases) {
            testPurchases.clear();
            for (String sku : skus) {
                int n = testPurchases.size() + 1;
                testPurchases.add(new Purchase(sku, "test-token-" + n, "TEST.ORDER." + n,
                        System.currentTimeMillis()));
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Connects at once and always reports OK; the library connects asynchronously and can call
        // onBillingServiceDisconnected, which never happens here.
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(
                new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers OK even when not connected, unlike the library, which reports SERVICE_DISCONNECTED
     * then; the same holds for the other queries below.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (SkuType.INAPP.equals(params.skuType) && params.skusList.contains(PRO_SKU)) {
            skuDetailsList.add(new SkuDetails(PRO_SKU, PRO_PRICE_MICROS, PRO_CURRENCY));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK, ""), skuDetailsList));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (testPurchases) {
                purchases.addAll(testPurchases);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    responseCode = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(responseCode, "");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /** Nothing can be paid here: the flow ends as if the user canceled it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED,
                            "no store on this machine: the purchase flow ended unpaid"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
