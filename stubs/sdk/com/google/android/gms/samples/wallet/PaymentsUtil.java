/*
 * Stand-in for the Google Pay sample helper PaymentsUtil (not a library): builds the Google Pay request JSON
 * (API version 2, card payments) and the PaymentsClient.
 */
package com.google.android.gms.samples.wallet;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentsUtil {
    private PaymentsUtil() {
    }

    /**
     * The Google Pay sample gets its client from Wallet.getPaymentsClient with WalletOptions; this
     * one constructs the stubbed PaymentsClient directly.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        return new PaymentsClient(activity);
    }

    public static JSONObject isReadyToPayRequest() {
        try {
            return baseRequest().put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(false)));
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getPaymentDataRequest() {
        try {
            return baseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(true)))
                    .put("transactionInfo", new JSONObject()
                            .put("totalPriceStatus", "NOT_CURRENTLY_KNOWN")
                            .put("currencyCode", "USD"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    private static JSONObject cardPaymentMethod(boolean withTokenization) throws JSONException {
        JSONObject method = new JSONObject()
                .put("type", "CARD")
                .put("parameters", new JSONObject()
                        .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                        .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA")));
        if (withTokenization) {
            method.put("tokenizationSpecification", new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject()
                            .put("gateway", "standin")
                            .put("gatewayMerchantId", "standin-merchant")));
        }
        return method;
    }
}
