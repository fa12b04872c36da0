/*
 * Engine stand-in (see Engine): where restored purchases reach the engine.
 */
package com.minelor.engine.standin;

import com.minelor.store.billing.google.GooglePlayRestorePurchasesListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both natives only log; each of the two arrays is logged with its contents listed.
 */
@Implements(GooglePlayRestorePurchasesListener.class)
public class ShadowGooglePlayRestorePurchasesListener {
    @Implementation
    protected static void nativeRestoreSuccess(String[] purchaseJsons, String[] signatures) {
        Engine.heard("GooglePlayRestorePurchasesListener.nativeRestoreSuccess", purchaseJsons, signatures);
    }

    @Implementation
    protected static void nativeRestoreFailed(String reason) {
        Engine.heard("GooglePlayRestorePurchasesListener.nativeRestoreFailed", reason);
    }
}
