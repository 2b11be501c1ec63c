/*
 * Keeps one billing connection object per process and turns its callbacks into LiveData that
 * screens can observe. Hooked to a lifecycle, it builds and connects a client on create and closes
 * it on destroy; once setup succeeds it asks for the details of the in-app product and for
 * purchases already owned. New purchases from the purchase flow and owned purchases from the query
 * both go through processPurchases(), which acknowledges unacknowledged ones, hands them to
 * PurchaseManager and posts the list to purchasesEvent and purchasesLiveData. Product details
 * arrive in onSkuDetailsResponse() and are posted as a map keyed by product id.
 */
package com.calrilia.musictheory.inappbilling;

import app.settings.PurchasePrefs;
import billing.SingleLiveEvent;
import billing.SkuTypes;
import app.ui2.Analytics;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    private static final String TAG = "BillingLifecycle";
    /**
     * volatile so a thread that sees the instance set also sees it fully built, as the
     * double-checked lock in getInstance() needs.
     */
    private static volatile BillingClientLifecycle instance;
    /**
     * This and purchasesLiveData receive every list that processPurchases posts, including null;
     * UpgradeActivity observes this one.
     */
    public SingleLiveEvent<List<Purchase>> purchasesEvent = new SingleLiveEvent<>();
    private Application application;
    private BillingClient billingClient;

    public MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();

    /**
     * Map from product id to details, filled by onSkuDetailsResponse(); an empty map means the
     * query succeeded without any details.
     */
    public MutableLiveData<Map<String, SkuDetails>> skuDetailsLiveData = new MutableLiveData<>();

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * Each acknowledgement is a separate asynchronous request whose result is only logged.
     */
    private void acknowledgeNewPurchases(List<Purchase> purchasesList) {
        for (Purchase purchase : purchasesList) {
            // Only purchases not yet acknowledged are acknowledged, with their purchase token.
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
    }

    /**
     * The Application from the first call is kept; later arguments are ignored once the instance
     * exists. The second null check inside the lock stops two threads that both passed the first
     * check from building two instances.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        return instance;
    }

    private boolean isSamePurchaseList(List<Purchase> purchasesList) {

        return false;
    }

    /**
     * A null list skips acknowledgement and PurchaseManager but is still posted, so observers are
     * told even when a query returned nothing.
     */
    private void processPurchases(List<Purchase> purchasesList, String skuType) {
        if (null != purchasesList) {
            Log.d(TAG, "processPurchases [skuType=" + skuType + "]: " + purchasesList.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases[skuType=" + skuType + "]: with no purchases");
        }

        if (isSamePurchaseList(purchasesList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }

        if (null != purchasesList) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            acknowledgeNewPurchases(purchasesList);
            // Acknowledgement requests are sent first, then local state is updated and further
            // processing is started for the same list and product type.
            PurchaseManager.updateLocalState(application, purchasesList, skuType);
            PurchaseManager.processPurchaseAsync(application, purchasesList, skuType);
        }

        // postValue lets this run from billing callback threads; observers receive the value on
        // the main thread.
        purchasesEvent.postValue(purchasesList);
        purchasesLiveData.postValue(purchasesList);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // The client was just built, so this starts its connection; the result arrives in
        // onBillingSetupFinished().
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Only a ready client is closed; the next create() builds a fresh one instead of reusing
        // it.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After closing the connection, we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                    // A successful response without a list still posts an empty map, so observers
                    // learn that the query finished.
                    skuDetailsLiveData.postValue(Collections.<String, SkuDetails>emptyMap());
                } else {
                    Map<String, SkuDetails> newSkuDetailsListLiveData = new HashMap<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Keyed by getSku(); if two entries share a key, the later one wins.
                        newSkuDetailsListLiveData.put(skuDetails.getSku(), skuDetails);
                    }
                    skuDetailsLiveData.postValue(newSkuDetailsListLiveData);
                    Log.i(TAG, "onSkuDetailsResponse: count " + newSkuDetailsListLiveData.size());
                }
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                // Failures are only logged; skuDetailsLiveData keeps its previous value, so
                // screens keep what they showed.
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * This method is called by the {@link BillingClient} when new purchases are
     * detected.
     *
     * @param billingResult The result of the purchase update.
     * @param purchases    The found purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));

        // Only OK leads to processing; every other code is at most logged, and the purchase
        // LiveData stay unchanged.
        switch (responseCode) {
            case BillingResponseCode.OK:
                // On OK with a null list nothing is processed or posted.
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    return;
                } else {
                    List<Purchase> subsPurchases = new ArrayList<>();
                    List<Purchase> inAppPurchases = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        // Purchases are grouped by the type of the first entry of getSkus(). An
                        // empty getSkus() drops the purchase silently, and an unknown type is
                        // reported to analytics and dropped.
                        if (purchase.getSkus().size() > 0) {
                            if (SkuTypes.getSkuType((String) purchase.getSkus().get(0)).equals(BillingClient.SkuType.INAPP)) {
                                inAppPurchases.add(purchase);
                            } else
                            if (SkuTypes.getSkuType((String) purchase.getSkus().get(0)).equals(BillingClient.SkuType.SUBS)) {
                                subsPurchases.add(purchase);
                            } else {
                                Analytics.getInstance(application.getApplicationContext()).recordException(new Exception("onPurchasesUpdated unknown purchase"));
                            }
                        }
                    }
                    // Each product type is processed separately so PurchaseManager receives the
                    // matching type with each list; a type with no purchases is skipped and
                    // nothing is posted for it.
                    if (inAppPurchases.size() > 0)
                        processPurchases(inAppPurchases, BillingClient.SkuType.INAPP);
                    if (subsPurchases.size() > 0)
                        processPurchases(subsPurchases, BillingClient.SkuType.SUBS);
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.d(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.d(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.d(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Product details and owned purchases are requested only after a successful setup; on any
        // other code nothing further happens here.
        if (responseCode == BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * In order to make purchases, you need the {@link SkuDetails} for the item or subscription.
     * This is an asynchronous call that will receive a result in {@link #onSkuDetailsResponse}.
     */
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        List<String> skuList = new ArrayList<>();
        // Only the "pro" in-app product is requested; its result arrives in onSkuDetailsResponse().
        skuList.add("pro");
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList)
                .build();
        Log.i(TAG, "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }

    /**
     * Query Google Play Billing for existing purchases.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases");

        // Query for existing in-app products that have been purchased.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    Log.d(TAG, "onQueryPurchasesResponse nok responseCode " + billingResult.getResponseCode());
                }
                // The list is processed whatever the response code, so a null list from a failed
                // query is still posted to observers.
                BillingClientLifecycle.this.processPurchases(list, BillingClient.SkuType.INAPP);
            }
        });
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchaseToken The token from a {@link Purchase}.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");

        // The token identifies which purchase is acknowledged; the response is only logged.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase: "
                        + billingResult.getResponseCode()
                        + " "
                        + billingResult.getDebugMessage()
                );
            }
        });
    }

    /**
     * Launch the billing flow.
     *
     * @param activity        active activity to launch our billing flow from.
     * @param sku             SKU (Product ID), only used for logging.
     * @param billingFlowParams params to configure billing flow
     * @return BillingResponse
     */
    public int launchBillingFlow(Activity activity, String sku, BillingFlowParams billingFlowParams) {
        Log.i(TAG, "launchBillingFlow: sku: " + sku);

        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        // The purchase itself is reported later through onPurchasesUpdated(); this result only
        // tells whether the flow could be launched.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // The start time of the flow is saved in preferences whatever the response code.
        PurchasePrefs.setPurchaseFlowStarted(activity, System.currentTimeMillis());
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }
}
