/*
 * Holds one purchase: either only an item type and sku, or the fields read from the billing
 * service's purchase JSON, kept together with that JSON and its signature verbatim so they can be
 * passed on unchanged.
 */
package com.minelor.store.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it, or only its type and sku when there is no
 * purchase data.
 */
public class IabPurchase {
	private final String mItemType;
	/**
	 * Fields the two-argument constructor never sets stay empty strings or zero, not null.
	 */
	private String mOrderId = "";
	private String mPackageName = "";
	private final String mSku;
	private long mPurchaseTime = 0;
	private int mPurchaseState = 0;
	private String mDeveloperPayload = "";
	private String mToken = "";
	private String mOriginalJson = "";
	private String mSignature = "";

	public IabPurchase(String itemType, String sku) {
		mItemType = itemType;
		mSku = sku;
	}

	public IabPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		// Uses "token" when present, else "purchaseToken"; with neither key the token is the empty
		// string, which consume rejects.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		// Shows the raw JSON when there is one, otherwise just the sku.
		return "IabPurchase(type:" + mItemType + "):" + (mOriginalJson.isEmpty() ? mSku : mOriginalJson);
	}
}
