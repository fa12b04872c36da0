/*
 * Stand-in for TalkingData's items (the SDK is not served): it logs what it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
    public static void onUse(String item, int number) {
        Log.i(TalkingDataGA.TAG, "item onUse(" + item + ", " + number + ")");
    }

    public static void onPurchase(String item, int number, double price) {
        Log.i(TalkingDataGA.TAG, "item onPurchase(" + item + ", " + number + ", " + price + ")");
    }
}
