/*
 * Engine stand-in (see Engine): GooglePlusClient's natives, where sign-in and games results
 * reach the engine.
 */
package com.minelor.engine.standin;

import com.minelor.engine.utils.sdk.GooglePlusClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, calls to these GooglePlusClient methods run here and only pass their name and
 * arguments to Engine.heard.
 */
@Implements(GooglePlusClient.class)
public class ShadowGooglePlusClient {
    @Implementation
    protected static void initJNI() {
        Engine.heard("GooglePlusClient.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.heard("GooglePlusClient.releaseJNI");
    }

    @Implementation
    protected static void handleGooglePlayResult(String action, int error, String arg) {
        Engine.heard("GooglePlusClient.handleGooglePlayResult", action, error, arg);
    }
}
