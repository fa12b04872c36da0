/*
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here. The start and the
 * tests bind it for the action com.android.vending.billing.InAppBillingService.BIND.
 *
 * It supports in-app items, lists the products added to it, and answers unpaid: the buy screen
 * ends cancelled and nothing is owned. No call here makes it paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    private static final String TAG = "PlayStoreStandIn";
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private boolean mPaid = false;
    private final Map<String, JSONObject> mProducts = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> mOwned = new LinkedHashMap<String, String>();

    public PlayStoreBillingStandIn(Context context) {
        mContext = context;
    }

    public void addProduct(String sku, String title, String price) throws JSONException {
        mProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("title", title).put("price", price));
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported(" + apiVersion + ", " + type + ")");
        // Only in-app items at API 3 or later count as supported; Google Play also supports
        // subscriptions ("subs"), which get BILLING_UNAVAILABLE here.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mProducts.containsKey(sku)) {
                // Entries hold only productId, type, title and price; Google Play's also carry
                // fields such as description, price_amount_micros and price_currency_code.
                details.add(mProducts.get(sku).toString());
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent(" + sku + ", " + developerPayload + ")");
        if (mOwned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        Intent buy = new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * What the buy screen answers for a buy intent: fills data and returns the result code.
     * Unpaid, the purchase is cancelled.
     */
    public int finishPurchase(Intent buyIntent, Intent data) throws JSONException {
        if (!mPaid) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return Activity.RESULT_CANCELED;
        }
        String sku = buyIntent.getStringExtra("sku");
        String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", mContext.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                .put("purchaseToken", UUID.randomUUID().toString()).toString();
        mOwned.put(sku, json);
        data.putExtra("RESPONSE_CODE", OK);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        // The signature is empty here, unlike Google Play, which returns a signature of the
        // purchase data.
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return Activity.RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < mOwned.size(); i++) {
            signatures.add("");
        }
        // type and continuationToken are ignored and every owned item comes back at once, while
        // Google Play filters by type and can page with INAPP_CONTINUATION_TOKEN.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        Log.i(TAG, "consumePurchase(" + purchaseToken + ")");
        for (Map.Entry<String, String> owned : mOwned.entrySet()) {
            if (purchaseToken(owned.getValue()).equals(purchaseToken)) {
                mOwned.remove(owned.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static String purchaseToken(String purchaseJson) throws RemoteException {
        try {
            return new JSONObject(purchaseJson).getString("purchaseToken");
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
