/*
 * Stand-in for the Shopify Mobile Buy SDK's query/mutation calls (com.shopify.buy3): one POST of the query text to the
 * shop's Storefront GraphQL endpoint; the JSON answer is read into the Storefront response type.
 */
package com.shopify.buy3;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.shopify.graphql.support.InvalidGraphQLException;
import com.shopify.graphql.support.SchemaViolationError;
import com.shopify.graphql.support.TopLevelResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class GraphCall<T> {
    /** Gets the result on OkHttp's thread (the app's callers only resume a coroutine with it). */
    public interface Callback<T> {
        void onResult(GraphCallResult<T> result);
    }

    private final Call call;
    private final Storefront.Reader<T> reader;

    GraphCall(Call call, Storefront.Reader<T> reader) {
        this.call = call;
        this.reader = reader;
    }

    public void enqueue(Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(new GraphCallResult.Failure<>(new GraphError("Network error: " + e.getMessage(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                GraphCallResult<T> result;
                try {
                    result = new GraphCallResult.Success<>(read(response));
                } catch (GraphError e) {
                    result = new GraphCallResult.Failure<>(e);
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Every failure here is a plain GraphError that differs only in its message. The SDK uses
     * separate error types for HTTP status, network and parse failures, so callers cannot tell
     * these cases apart by type in this stub.
     */
    private GraphResponse<T> read(Response response) throws GraphError {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new GraphError("HTTP " + response.code() + " " + response.message(), null);
            }
            JsonElement json = JsonParser.parseString(body == null ? "" : body.string());
            if (!json.isJsonObject()) {
                throw new GraphError("The answer is not a JSON object", null);
            }
            TopLevelResponse topLevel = new TopLevelResponse(json.getAsJsonObject());
            T data = topLevel.getData() == null ? null : reader.read(topLevel.getData());
            return new GraphResponse<>(data, topLevel.getErrors());
        } catch (IOException e) {
            throw new GraphError("Network error: " + e.getMessage(), e);
        } catch (JsonParseException | InvalidGraphQLException e) {
            throw new GraphError("Invalid answer: " + e.getMessage(), e);
        } catch (SchemaViolationError e) {
            throw new GraphError("Answer does not match the query at " + e.getField() + ": " + e.getValue(), e);
        }
    }
}
