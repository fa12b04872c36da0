/*
 * Engine stand-in (see Engine): where a purchase's outcome reaches the engine.
 */
package com.minelor.engine.standin;

import com.minelor.store.billing.google.GooglePlayPurchaseListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each of the four natives only logs its call and arguments through Engine.heard, nothing more.
 */
@Implements(GooglePlayPurchaseListener.class)
public class ShadowGooglePlayPurchaseListener {
    @Implementation
    protected static void nativePurchaseSuccess(String sku, String purchaseJson, String signature) {
        Engine.heard("GooglePlayPurchaseListener.nativePurchaseSuccess", sku, purchaseJson, signature);
    }

    @Implementation
    protected static void nativePurchaseCancelled(String sku) {
        Engine.heard("GooglePlayPurchaseListener.nativePurchaseCancelled", sku);
    }

    @Implementation
    protected static void nativePurchaseAlreadyOwned(String sku) {
        Engine.heard("GooglePlayPurchaseListener.nativePurchaseAlreadyOwned", sku);
    }

    @Implementation
    protected static void nativePurchaseFailed(String sku) {
        Engine.heard("GooglePlayPurchaseListener.nativePurchaseFailed", sku);
    }
}
