/*
 * Engine stand-in (see Engine): where items' details reach the engine.
 */
package com.minelor.engine.standin;

import com.minelor.store.billing.google.GooglePlayFetchSkusDetailsListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both natives only log; casting to Object keeps the array one logged argument.
 */
@Implements(GooglePlayFetchSkusDetailsListener.class)
public class ShadowGooglePlayFetchSkusDetailsListener {
    @Implementation
    protected static void nativeFetchSkusDetailsSuccess(String[] detailJsons) {
        Engine.heard("GooglePlayFetchSkusDetailsListener.nativeFetchSkusDetailsSuccess", (Object) detailJsons);
    }

    @Implementation
    protected static void nativeFetchSkusDetailsFailed(String reason) {
        Engine.heard("GooglePlayFetchSkusDetailsListener.nativeFetchSkusDetailsFailed", reason);
    }
}
