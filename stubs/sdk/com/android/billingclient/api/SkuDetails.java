/*
 * Play Billing Library 3.x stand-in: SkuDetails (SKU and price).
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return BillingClient.formatPrice(priceAmountMicros);
    }

    /**
     * Same as getPrice here, whereas the library gives the price before any sale.
     */
    public String getOriginalPrice() {
        return getPrice();
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
