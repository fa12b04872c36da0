/*
 * Callback interfaces a billing helper calls when setup, a purchase, a restore or a details fetch
 * finishes. Each receives an IabResult, and every one except setup also receives the purchase or
 * the inventory.
 */
package com.minelor.store.billing;

/**
 * What a billing helper reports when its work is done.
 */
public interface IabHelper {

	interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, IabPurchase purchase);
	}

	interface RestorePurchasessFinishedListener {
		void onRestorePurchasessFinished(IabResult result, IabInventory inv);
	}

	interface FetchSkusDetailsFinishedListener {
		void onFetchSkusDetailsFinished(IabResult result, IabInventory inv);
	}
}
