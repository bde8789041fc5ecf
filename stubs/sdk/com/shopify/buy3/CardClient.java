/*
 * Stand-in for the Shopify Mobile Buy SDK's CardClient (com.shopify.buy3): stores a credit card in the card vault
 * (next to the shop's GraphQL endpoint, whose checkout then takes the vault token instead of the card). POSTs
 * {"credit_card":{"number","first_name","last_name","month","year","verification_value"}} as JSON to the vault URL the
 * caller gives, and reads the token from the answer's "id".
 */
package com.shopify.buy3;

import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CardClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient httpClient = new OkHttpClient();

    public CardClient() {
    }

    public CreditCardVaultCall vault(CreditCard creditCard, String vaultServerUrl) {
        JsonObject card = new JsonObject();
        card.addProperty("number", creditCard.number);
        card.addProperty("first_name", creditCard.firstName);
        card.addProperty("last_name", creditCard.lastName);
        card.addProperty("month", creditCard.expireMonth);
        card.addProperty("year", creditCard.expireYear);
        card.addProperty("verification_value", creditCard.verificationCode);
        JsonObject body = new JsonObject();
        body.add("credit_card", card);
        Request request = new Request.Builder()
                .url(vaultServerUrl)
                .header("Accept", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        return new CreditCardVaultCall(httpClient.newCall(request));
    }

    public static final class CreditCardVaultCall {
        /** Gets the result on the handler given to enqueue, or on OkHttp's thread when that is null. */
        public interface Callback {
            void onResult(CardVaultResult result);
        }

        private final Call call;

        CreditCardVaultCall(Call call) {
            this.call = call;
        }

        public void enqueue(Handler callbackHandler, Callback callback) {
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(new CardVaultResult.Failure(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    CardVaultResult result;
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        JsonElement json = JsonParser.parseString(body == null ? "" : body.string());
                        JsonElement id = json.isJsonObject() ? json.getAsJsonObject().get("id") : null;
                        if (id == null || !id.isJsonPrimitive()) {
                            throw new IOException("The vault answer has no id: " + json);
                        }
                        result = new CardVaultResult.Success(id.getAsString());
                    } catch (IOException | JsonParseException e) {
                        result = new CardVaultResult.Failure(e);
                    }
                    deliver(result);
                }

                private void deliver(CardVaultResult result) {
                    if (callbackHandler == null) {
                        callback.onResult(result);
                    } else {
                        callbackHandler.post(() -> callback.onResult(result));
                    }
                }
            });
        }
    }
}
