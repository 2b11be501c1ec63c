/*
 * Keeps the local purchase table in step with the purchase list the billing library reports, and
 * stores the premium flag in preferences. processPurchaseAsync hands the list to one background
 * thread. There, processPurchases reads every stored row once and then works only on that
 * snapshot. Tokens not yet stored get a new active row for each sku, stored rows whose token
 * reappears are reactivated, and stored rows of the same sku type whose token is missing are
 * deactivated. When more than two rows were stored, it sends a summary exception to analytics.
 * updateLocalState is separate and does not touch the database.
 */
package com.calrilia.musictheory.inappbilling;

import app.settings.PurchasePrefs;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.calrilia.musictheory.inappbilling.billingdb.BillingDatabase;

import app.ui2.Analytics;

import app.billing.PurchaseEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PurchaseManager {

    /**
     * One worker thread, so queued purchase lists are processed one at a time, in the order they
     * were submitted.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static void processPurchases(Context context, String skuType, List purchases) {
        // The class lock also keeps this read-modify-write from overlapping any other code that
        // synchronizes on PurchaseManager.
        synchronized (PurchaseManager.class) {
            // Read once up front. Rows inserted below are not added to this list, so the later
            // deactivation pass never sees them. A purchase with two skus, neither stored, gets
            // two rows that share one token.
            List<PurchaseEntry> originalDBPurchaseEntries =
                    BillingDatabase.getInstance(context).getPurchaseDao().getAll();
            Log.d("BillingClientMyHandler", "processPurchaseAsync START skuType=" + skuType + " originalDBPurchaseEntries.size=" + originalDBPurchaseEntries.size());

            // First check if we have a local record of the purchase
            for (Purchase purchase : (List<Purchase>) purchases) {

                String purchaseToken = purchase.getPurchaseToken();
                List<String> purchaseSkus = purchase.getSkus();

                for (String sku : purchaseSkus) {
                    // Matching is by purchase token only, not by sku, so any stored row with this
                    // token counts as present for every sku of the purchase.
                    boolean alreadyInDB = false;

                    List<PurchaseEntry> logReactivatedPurchaseEntries = new ArrayList<>();

                    for (PurchaseEntry purchaseEntry : originalDBPurchaseEntries) {
                        if (purchaseEntry.purchaseToken.equals(purchaseToken)) {
                            alreadyInDB = true;

                            // If the active flag is false reactivate the stored entry
                            if (!purchaseEntry.active) {
                                // The snapshot object itself is changed, so a later sku of the
                                // same purchase finds it active and does not save it again. The
                                // list only feeds the count in the log below.
                                purchaseEntry.active = true;
                                BillingDatabase.getInstance(context).getPurchaseDao().save(purchaseEntry);
                                logReactivatedPurchaseEntries.add(purchaseEntry);
                            }
                        }
                    }

                    if (!alreadyInDB) {
                        PurchaseEntry purchaseEntry = new PurchaseEntry();
                        purchaseEntry.purchaseToken = purchaseToken;
                        purchaseEntry.active = true;
                        purchaseEntry.orderId = purchase.getOrderId();
                        purchaseEntry.purchaseTime = purchase.getPurchaseTime();

                        // Order id and time come from the whole purchase, so rows created for one
                        // multi-sku purchase differ only in sku.
                        purchaseEntry.sku = sku;

                        Log.d("BillingClientMyHandler", "Inserting new PurchaseEntry");

                        long purchaseFlowStartedMillis = PurchasePrefs.getPurchaseFlowStarted(context);

                        // A stored value of zero or less means no flow start is recorded, and
                        // isLocal keeps whatever value a new PurchaseEntry has.
                        if (purchaseFlowStartedMillis > 0) {
                            // Example: a flow started 10 minutes ago gives 600000 ms, below the
                            // 3600000 ms limit, so the row is marked local. At 90 minutes it gives
                            // 5400000, and the row is not marked.
                            long purchaseFlowStartedMillisBeforeNow =
                                    System.currentTimeMillis() - purchaseFlowStartedMillis;

                            // Purchases found within an hour after the purchase flow started are marked as local
                            if (purchaseFlowStartedMillisBeforeNow < 1000 * 60 * 60) { // 60 minutes

                                purchaseEntry.isLocal = true;
                            }

                            Log.d("BillingClientMyHandler", "purchaseFlowStartedMillisBeforeNow="
                                    + purchaseFlowStartedMillisBeforeNow + " purchaseEntry.isLocal=" + purchaseEntry.isLocal);
                        }

                        BillingDatabase.getInstance(context).getPurchaseDao().save(purchaseEntry);

                    }

                    Log.d("BillingClientMyHandler", "sku=" + sku + " alreadyInDB=" + alreadyInDB
                            + " logReactivatedPurchaseEntryCount="
                            + logReactivatedPurchaseEntries.size()
                            + " orderId=" + purchase.getOrderId());
                }
            }

            // After going through the new purchases and adding the ones we don't have yet
            // we go over all the local entries of this sku type and deactivate those whose
            // token is not in the purchases list.
            for (PurchaseEntry purchaseEntry : originalDBPurchaseEntries) {

                // Only rows whose sku type equals the passed skuType can be deactivated, so a list
                // of one type never deactivates rows of another type.
                if (!purchaseEntry.getSkuType().equals(skuType)) {
                    continue;
                }

                boolean found = false;
                for (Purchase purchase : (List<Purchase>) purchases) {
                    if (purchaseEntry.purchaseToken.equals(purchase.getPurchaseToken())) {
                        found = true;
                    }
                }

                // Rows that are already inactive are not saved again.
                if (!found && purchaseEntry.active) {
                    purchaseEntry.active = false;
                    BillingDatabase.getInstance(context).getPurchaseDao().save(purchaseEntry);
                    Log.d("BillingClientMyHandler", "deactivated purchase in DB");
                }
            }

            Log.d("BillingClientMyHandler", "processPurchaseAsync END");

            // Example: three stored rows trigger one report, whose text gathers "sku,orderId|" for
            // each row.
            if (originalDBPurchaseEntries.size() > 2) {
                String extraText = "";

                for (PurchaseEntry purchaseEntry : originalDBPurchaseEntries) {
                    extraText += purchaseEntry.sku + ",";
                    extraText += purchaseEntry.orderId;
                    extraText += "|";
                    int maxTextLength = 100;

                    // Trimmed after every append, so the final text is at most 100 characters.
                    if (extraText.length() > maxTextLength) {
                        extraText = extraText.substring(0, maxTextLength);
                    }
                }

                Analytics.getInstance(context).recordException(
                        new Exception("Billing - purchaseEntries.size=" + originalDBPurchaseEntries.size()
                                + " : " + extraText));
            }
        }
    }

    /**
     * Updates the stored premium upgrade status from the given purchases.
     */
    static void updateLocalState(Context context, List<Purchase> purchasesList, String skuType) {
        logDebug(context, "updateLocalState START purchasesList.size=" + purchasesList.size() + " skuType=" + skuType);

        // Any purchase carrying the "pro" sku sets the flag. An empty list leaves it false.
        boolean hasPremiumUpgrade = false;
        for (Purchase purchase : purchasesList) {
            List<String> purchaseSkus = purchase.getSkus();
            for (String purchaseSku : purchaseSkus) {
                switch (purchaseSku) {
                    case "pro":
                        hasPremiumUpgrade = true;
                        break;
                }
            }
        }

        // Only an "inapp" call writes the preference, so an empty in-app list turns premium status
        // off. A "subs" call, or any other type, leaves the stored value unchanged.
        if ("inapp".equals(skuType)) {
            PurchasePrefs.putBooleanPreference(context,
                    "KEY_PREMIUM_UPGRADE_STATUS", hasPremiumUpgrade);

        } else if ("subs".equals(skuType)) {
            // Subscriptions update no local state
        }

        logDebug(context, "updateLocalState END");
    }

    private static void logDebug(Context context, String message) {
    }


    /**
     * Returns at once while the database work runs on the executor thread, so the table is not yet
     * updated when this returns.
     */
    static void processPurchaseAsync(Context context, List<Purchase> purchases, String skuType) {
        executor.execute(() -> {
            processPurchases(context, skuType, purchases);
        });
    }

}
