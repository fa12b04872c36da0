/*
 * Test-only Analytics plugin that appends one line per call to received, so tests can check
 * exactly what AnalyticsManager forwarded and in what order. Events are stored as the name plus
 * the params map's toString, and lifecycle calls as their own names.
 */
package com.minelor.platformsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A plugin that records what it receives. Its name is the one AnalyticsManager filters events for.
 */
public class AnalyticsAmazon extends Analytics {
    /**
     * Package-private so tests in this package can read it directly.
     */
    final List<String> received = new ArrayList<String>();

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        received.add(eventName + " " + params);
    }

    @Override
    public void onResume() {
        received.add("onResume");
    }

    @Override
    public void onPause() {
        received.add("onPause");
    }

    @Override
    public void onStart() {
        received.add("onStart");
    }

    @Override
    public void onStop() {
        received.add("onStop");
    }

    @Override
    public void onDestroy() {
        received.add("onDestroy");
    }
}
