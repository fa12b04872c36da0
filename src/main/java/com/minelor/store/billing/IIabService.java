package com.minelor.store.billing;

import java.util.List;

/**
 * An in-app billing service: set up, buy, restore, list and consume items.
 */
public interface IIabService {
	void initializeBillingService(IabCallbacks.IabInitListener iabListener);

	/**
	 * Keeps the service open across calls until stopIabServiceInBg.
	 */
	void startIabServiceInBg(IabCallbacks.IabInitListener iabListener);

	void stopIabServiceInBg(IabCallbacks.IabInitListener iabListener);

	void restorePurchasesAsync(IabCallbacks.OnRestorePurchasesListener restorePurchasesListener);

	void fetchSkusDetailsAsync(List<String> skus, IabCallbacks.OnFetchSkusDetailsListener fetchSkusDetailsListener);

	boolean isIabServiceInitialized();

	void consume(IabPurchase purchase) throws IabException;

	void consumeAsync(IabPurchase purchase, IabCallbacks.OnConsumeListener consumeListener);

	void launchPurchaseFlow(String sku, IabCallbacks.OnPurchaseListener purchaseListener, String extraData);
}
