/*
 * Flattens restored purchases into two string arrays paired by index, original purchase JSON and
 * signature, and passes them to a native method on the GL thread; a failure passes only its
 * reason.
 */
package com.minelor.store.billing.google;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.store.billing.IabCallbacks;
import com.minelor.store.billing.IabPurchase;

import java.util.List;

/**
 * Hands the restored purchases, or the reason there are none, to the engine on the GL thread.
 */
public class GooglePlayRestorePurchasesListener implements IabCallbacks.OnRestorePurchasesListener {

	@Override
	public void success(List<IabPurchase> purchases) {
		// An empty list still reaches the native side, as two zero-length arrays.
		final String[] purchaseJsons = new String[purchases.size()];
		final String[] signatures = new String[purchases.size()];
		for (int i = 0; i < purchases.size(); i++) {
			purchaseJsons[i] = purchases.get(i).getOriginalJson();
			signatures[i] = purchases.get(i).getSignature();
		}
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRestoreSuccess(purchaseJsons, signatures);
			}
		});
	}

	@Override
	public void fail(final String reason) {
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRestoreFailed(reason);
			}
		});
	}

	private static native void nativeRestoreSuccess(String[] purchaseJsons, String[] signatures);
	private static native void nativeRestoreFailed(String reason);
}
