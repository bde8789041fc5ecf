/*
 * Stand-in for the Shopify Mobile Buy SDK's CreditCard (com.shopify.buy3): the card CardClient sends to the card vault
 * (the vault gives a token the shop's checkout takes instead of the card).
 */
package com.shopify.buy3;

public final class CreditCard {
    final String number;
    final String firstName;
    final String lastName;
    final String expireMonth;
    final String expireYear;
    final String verificationCode;

    public CreditCard(String number, String firstName, String lastName, String expireMonth, String expireYear,
            String verificationCode) {
        this.number = number;
        this.firstName = firstName;
        this.lastName = lastName;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.verificationCode = verificationCode;
    }
}
