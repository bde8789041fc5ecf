/*
 * Tapjoy SDK stand-in: Tapjoy. awardCurrency adds the amount to a balance kept in memory and reports the new
 * balance to the listener; a negative amount is refused.
 */
package com.tapjoy;

public final class Tapjoy {
    private static final String CURRENCY_NAME = "currency";
    private static int balance;

    private Tapjoy() {
    }

    public static void awardCurrency(int amount, TJAwardCurrencyListener listener) {
        if (amount < 0) {
            if (listener != null) {
                listener.onAwardCurrencyResponseFailure("Cannot award a negative amount: " + amount);
            }
            return;
        }
        int newBalance;
        synchronized (Tapjoy.class) {
            balance += amount;
            newBalance = balance;
        }
        if (listener != null) {
            listener.onAwardCurrencyResponse(CURRENCY_NAME, newBalance);
        }
    }
}
