/*
 * Stand-in for TalkingData's virtual currency (the SDK is not served): it logs what it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
    public static void onReward(double amount, String reason) {
        Log.i(TalkingDataGA.TAG, "onReward(" + amount + ", " + reason + ")");
    }

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
            double virtualCurrencyAmount, String paymentType) {
        Log.i(TalkingDataGA.TAG, "onChargeRequest(" + orderId + ", " + iapId + ", " + currencyAmount + ", "
                + currencyType + ", " + virtualCurrencyAmount + ", " + paymentType + ")");
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TalkingDataGA.TAG, "onChargeSuccess(" + orderId + ")");
    }
}
