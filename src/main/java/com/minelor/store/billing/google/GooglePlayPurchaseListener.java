/*
 * Maps the four outcomes of a purchase, success, cancellation, already owned and failure, to one
 * native method each, queued with CommonUtils.runOnGLThread. Only success passes the purchase JSON
 * and signature; the other three pass just the sku.
 */
package com.minelor.store.billing.google;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.store.billing.IabCallbacks;
import com.minelor.store.billing.IabPurchase;

/**
 * Hands a purchase's outcome to the engine, on the GL thread.
 */
public class GooglePlayPurchaseListener implements IabCallbacks.OnPurchaseListener {

	@Override
	public void success(final IabPurchase purchase) {
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The getters run later on the GL thread against the captured purchase; for a
				// sku-only purchase the JSON and signature are empty strings.
				nativePurchaseSuccess(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
			}
		});
	}

	@Override
	public void cancelled(final IabPurchase purchase) {
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePurchaseCancelled(purchase.getSku());
			}
		});
	}

	@Override
	public void alreadyOwned(final IabPurchase purchase) {
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePurchaseAlreadyOwned(purchase.getSku());
			}
		});
	}

	@Override
	public void fail(final IabPurchase purchase) {
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePurchaseFailed(purchase.getSku());
			}
		});
	}

	private static native void nativePurchaseSuccess(String sku, String purchaseJson, String signature);
	private static native void nativePurchaseCancelled(String sku);
	private static native void nativePurchaseAlreadyOwned(String sku);
	private static native void nativePurchaseFailed(String sku);
}
