/*
 * Google Pay (play-services-wallet) stand-in: PaymentDataRequest, made from and turned back into its JSON.
 */
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        if (json == null) {
            throw new NullPointerException("json must not be null");
        }
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
