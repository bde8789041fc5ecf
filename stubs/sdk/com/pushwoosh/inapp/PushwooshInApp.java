/*
 * Pushwoosh SDK stand-in: PushwooshInApp. postEvent accepts the event and logs it.
 */
package com.pushwoosh.inapp;

import android.util.Log;

import com.pushwoosh.tags.TagsBundle;

public final class PushwooshInApp {
    private static final PushwooshInApp INSTANCE = new PushwooshInApp();

    private PushwooshInApp() {
    }

    public static PushwooshInApp getInstance() {
        return INSTANCE;
    }

    public void postEvent(String event, TagsBundle attributes) {
        if (event == null || event.isEmpty()) {
            throw new IllegalArgumentException("event must not be empty");
        }
        Log.i("Pushwoosh", "event " + event + " " + attributes);
    }
}
