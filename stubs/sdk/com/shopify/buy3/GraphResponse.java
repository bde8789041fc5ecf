/*
 * Stand-in for the Shopify Mobile Buy SDK's GraphResponse (com.shopify.buy3): the answer of the shop's Storefront
 * GraphQL endpoint, its `data` read into the Storefront response type and its top-level `errors`.
 */
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.List;

public final class GraphResponse<T> {
    private final T data;
    private final List<Error> errors;

    GraphResponse(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors;
    }

    /** null when the answer had no data. */
    public T getData() {
        return data;
    }

    /** The top-level GraphQL errors; empty when there were none. */
    public List<Error> getErrors() {
        return errors;
    }

    public boolean getHasErrors() {
        return !errors.isEmpty();
    }
}
