/*
 * Stand-in for the TalkingData game analytics SDK, which is not served: each call logs what it
 * was given under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
    static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init(" + appId + ", " + channelId + ")");
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "onEvent(" + eventId + ")");
    }

    public static void onEvent(String eventId, Map<String, ?> eventData) {
        Log.i(TAG, "onEvent(" + eventId + ", " + eventData + ")");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume()");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause()");
    }
}
