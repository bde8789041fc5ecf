/*
 * Play Billing Library 3.x stand-in: BillingClient. Connects at once, describes any SKU asked for (a price computed
 * from the SKU) and is unpaid: the billing flow ends with USER_CANCELED and no purchase, and no purchases are owned.
 * Tests (and only tests) may set paidForTests: the billing flow then delivers a PURCHASED Purchase for the SKU,
 * owned by this client until it is consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingClient {
    /** Set by test code only: makes launchBillingFlow complete with a purchase. */
    public static volatile boolean paidForTests;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Always reports OK on the main thread and never calls onBillingServiceDisconnected, whereas
     * the library's setup can fail or lose the Play Store service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return connected;
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onSkuDetailsResponse(notConnected(), null);
            return;
        }
        String type = params.getSkuType();
        if (type == null || params.getSkusList() == null) {
            responseListener.onSkuDetailsResponse(
                    new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU type and SKU list are required"), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : new LinkedHashSet<>(params.getSkusList())) {
            if (sku != null && !sku.isEmpty()) {
                // Any non-empty SKU gets details priced in USD from its hash, whereas the library
                // returns only SKUs set up for the app, with their real prices.
                details.add(new SkuDetails(sku, priceMicrosFor(sku), "USD"));
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * No purchase screen is shown here, and the outcome posted to the listener depends on
     * paidForTests alone.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return notConnected();
        }
        SkuDetails details = params.getSkuDetails();
        if (details == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails are required");
        }
        if (paidForTests && ownsSku(details.getSku())) {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null));
        } else if (paidForTests) {
            Purchase purchase = new Purchase(details.getSku(), "token-" + UUID.randomUUID(),
                    activity.getPackageName(), Purchase.PurchaseState.PURCHASED);
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not completed"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * The SKU type is ignored here, and the result carries no response code; a closed connection
     * gives a null list.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        if (!connected) {
            responseListener.onConsumeResponse(notConnected(), token);
            return;
        }
        Purchase purchase = find(token);
        if (purchase == null) {
            responseListener.onConsumeResponse(
                    new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token"), token);
            return;
        }
        owned.remove(purchase);
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!connected) {
            responseListener.onAcknowledgePurchaseResponse(notConnected());
            return;
        }
        Purchase purchase = find(params.getPurchaseToken());
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(
                    new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token"));
            return;
        }
        purchase.setAcknowledged();
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    private boolean ownsSku(String sku) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Purchase find(String token) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(token)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static BillingResult notConnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    /** 0.99 to 99.99 in whole units plus 99 cents, chosen by the SKU's characters. */
    static long priceMicrosFor(String sku) {
        int units = Math.floorMod(sku.hashCode(), 100);
        return units * 1_000_000L + 990_000L;
    }

    static String formatPrice(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here, whereas the library's build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /**
     * Only INAPP exists here; the library also has SUBS.
     */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
