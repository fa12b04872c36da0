/*
 * Stand-in for Firebase Analytics, which is not served whole: it logs what it is given under
 * the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId(" + id + ")");
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty(" + name + ", " + value + ")");
    }

    /**
     * Events are only written to the log and never uploaded, unlike Firebase, which queues and
     * sends them.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, "logEvent(" + name + ", {" + text + "})");
    }
}
