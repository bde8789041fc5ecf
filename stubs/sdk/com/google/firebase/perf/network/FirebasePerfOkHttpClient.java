/*
 * Firebase Performance stand-in: FirebasePerfOkHttpClient. enqueue hands the call to OkHttp as is (no tracing).
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
