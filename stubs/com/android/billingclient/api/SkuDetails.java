// Stand-in for the Google Play Billing Library 4.x class com.android.billingclient.api.SkuDetails:
// the id and price of a product, made only by the stand-in BillingClient.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Built from fields here; the library's public constructor parses product JSON.
     */
    SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
