/*
 * Keeps an item's details JSON verbatim and pulls out only its productId as the sku; JSON without
 * productId gives an empty sku, while malformed JSON throws JSONException.
 */
package com.minelor.store.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the billing service lists them.
 */
public class IabSkuDetails {
	private final String mSku;
	private final String mJson;

	public IabSkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		mSku = new JSONObject(jsonSkuDetails).optString("productId");
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mJson;
	}

	@Override
	public String toString() {
		return "IabSkuDetails:" + mJson;
	}
}
