/*
 * Turns a fetch's outcome into one of two native calls, each queued with
 * CommonUtils.runOnGLThread: success passes every item's original details JSON as a string array
 * in list order, failure passes only the reason.
 */
package com.minelor.store.billing.google;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.store.billing.IabCallbacks;
import com.minelor.store.billing.IabSkuDetails;

import java.util.List;

/**
 * Hands the items' details, or the reason there are none, to the engine on the GL thread.
 */
public class GooglePlayFetchSkusDetailsListener implements IabCallbacks.OnFetchSkusDetailsListener {

	@Override
	public void success(List<IabSkuDetails> skuDetails) {
		// The array is filled here, on the caller's thread, so the queued runnable captures plain
		// strings rather than the list.
		final String[] detailJsons = new String[skuDetails.size()];
		for (int i = 0; i < skuDetails.size(); i++) {
			detailJsons[i] = skuDetails.get(i).getOriginalJson();
		}
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeFetchSkusDetailsSuccess(detailJsons);
			}
		});
	}

	@Override
	public void fail(final String reason) {
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeFetchSkusDetailsFailed(reason);
			}
		});
	}

	private static native void nativeFetchSkusDetailsSuccess(String[] detailJsons);
	private static native void nativeFetchSkusDetailsFailed(String reason);
}
