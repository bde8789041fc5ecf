/*
 * Pushwoosh SDK stand-in: Pushwoosh. Registration succeeds with a push token made on this machine (a random UUID,
 * kept for the process) and is reported on the main thread; the user id is accepted.
 */
package com.pushwoosh;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.util.UUID;

public final class Pushwoosh {
    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String pushToken;
    private volatile String userId;

    private Pushwoosh() {
    }

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications(Callback<String, Exception> callback) {
        synchronized (this) {
            if (pushToken == null) {
                pushToken = UUID.randomUUID().toString().replace("-", "");
            }
        }
        if (callback != null) {
            String token = pushToken;
            mainHandler.post(() -> callback.process(Result.fromData(token)));
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Log.i("Pushwoosh", "user " + userId + " for token " + pushToken);
    }
}
