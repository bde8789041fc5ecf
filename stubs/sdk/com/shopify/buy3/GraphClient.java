/*
 * Stand-in for the Shopify Mobile Buy SDK's GraphClient (com.shopify.buy3): sends Storefront queries and mutations to
 * the shop's Storefront GraphQL endpoint, POST https://<shop domain>/api/graphql with the body {"query": "<text>"} and
 * the header X-Shopify-Storefront-Access-Token.
 */
package com.shopify.buy3;

import android.content.Context;

import com.google.gson.JsonObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class GraphClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient httpClient;
    private final HttpUrl endpoint;
    private final String accessToken;

    private GraphClient(OkHttpClient httpClient, String shopDomain, String accessToken) {
        this.httpClient = httpClient;
        this.endpoint = HttpUrl.get("https://" + shopDomain + "/api/graphql");
        this.accessToken = accessToken;
    }

    /** The context is not needed by the stand-in. shopDomain is a host name, with ":port" if needed. */
    public static GraphClient build(Context context, String shopDomain, String accessToken) {
        return build(context, shopDomain, accessToken, new OkHttpClient());
    }

    /** With an OkHttp client of the caller's (interceptors, certificates, time-outs). */
    public static GraphClient build(Context context, String shopDomain, String accessToken, OkHttpClient httpClient) {
        return new GraphClient(httpClient, shopDomain, accessToken);
    }

    public GraphCall<Storefront.QueryRoot> queryGraph(Storefront.QueryRootQuery query) {
        return new GraphCall<>(post(query.toString()), Storefront.QueryRoot::new);
    }

    public GraphCall<Storefront.Mutation> mutateGraph(Storefront.MutationQuery mutation) {
        return new GraphCall<>(post(mutation.toString()), Storefront.Mutation::new);
    }

    private okhttp3.Call post(String queryText) {
        JsonObject body = new JsonObject();
        body.addProperty("query", queryText);
        Request request = new Request.Builder()
                .url(endpoint)
                .header("X-Shopify-Storefront-Access-Token", accessToken)
                .header("Accept", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        return httpClient.newCall(request);
    }
}
