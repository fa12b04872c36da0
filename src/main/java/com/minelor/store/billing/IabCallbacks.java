package com.minelor.store.billing;

import java.util.List;

/**
 * What a billing service tells its caller.
 */
public class IabCallbacks {

	public interface IabInitListener {
		/**
		 * statedAsBefore is true when the service was already set up.
		 */
		void success(boolean statedAsBefore);

		void fail(String reason);
	}

	public interface OnPurchaseListener {
		void success(IabPurchase purchase);

		void cancelled(IabPurchase purchase);

		void alreadyOwned(IabPurchase purchase);

		void fail(IabPurchase purchase);
	}

	public interface OnRestorePurchasesListener {
		void success(List<IabPurchase> purchases);

		void fail(String reason);
	}

	public interface OnFetchSkusDetailsListener {
		void success(List<IabSkuDetails> skuDetails);

		void fail(String reason);
	}

	public interface OnConsumeListener {
		void success(IabPurchase purchase);

		void fail(String reason);
	}
}
