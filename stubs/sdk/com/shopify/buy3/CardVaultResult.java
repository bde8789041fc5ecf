/*
 * Stand-in for the Shopify Mobile Buy SDK's CardVaultResult (com.shopify.buy3): the answer of the card vault, the
 * vault token of the card or the error.
 */
package com.shopify.buy3;

public abstract class CardVaultResult {
    private CardVaultResult() {
    }

    public static final class Success extends CardVaultResult {
        private final String token;

        Success(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    public static final class Failure extends CardVaultResult {
        private final Exception exception;

        Failure(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }
}
