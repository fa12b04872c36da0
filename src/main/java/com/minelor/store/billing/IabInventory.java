/*
 * Collects what a billing query returned: the skus asked about, in order, the details for each
 * sku, and the owned purchases keyed by sku. A sku added again replaces its earlier details or
 * purchase, while the queried list keeps duplicates.
 */
package com.minelor.store.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items a query asked about, their details, and the purchases owned.
 */
public class IabInventory {
	private final List<String> mQueriedSkus = new ArrayList<String>();
	private final Map<String, IabSkuDetails> mSkuMap = new HashMap<String, IabSkuDetails>();
	private final Map<String, IabPurchase> mPurchaseMap = new HashMap<String, IabPurchase>();

	public void addQueriedSku(String sku) {
		// Duplicates are kept, so a sku added twice is listed twice.
		mQueriedSkus.add(sku);
	}

	public void addSkuDetails(IabSkuDetails details) {
		// Keyed by sku, so later details replace earlier ones.
		mSkuMap.put(details.getSku(), details);
	}

	public void addPurchase(IabPurchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	/**
	 * With withDetailsOnly, only the queried skus the service gave details for.
	 */
	public List<String> getAllQueriedSkus(boolean withDetailsOnly) {
		List<String> result = new ArrayList<String>();
		for (String sku : mQueriedSkus) {
			// With queried [a, b] and details only for a, true gives [a] and false gives [a, b].
			if (!withDetailsOnly || mSkuMap.containsKey(sku)) {
				result.add(sku);
			}
		}
		return result;
	}

	public IabSkuDetails getSkuDetails(String sku) {
		// Null when no details were added for the sku.
		return mSkuMap.get(sku);
	}

	public List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		for (IabPurchase purchase : mPurchaseMap.values()) {
			// Returns purchases in the map's iteration order, not in the order they were added.
			if (purchase.getItemType().equals(itemType)) {
				result.add(purchase.getSku());
			}
		}
		return result;
	}

	public IabPurchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
