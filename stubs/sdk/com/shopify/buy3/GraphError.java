/*
 * Stand-in for the Shopify Mobile Buy SDK's GraphError (com.shopify.buy3): why a call to the shop's Storefront GraphQL
 * endpoint failed (network, HTTP status, or an answer that is not a GraphQL response for the query).
 */
package com.shopify.buy3;

public class GraphError extends Exception {
    GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
