/*
 * Stand-in for TalkingData's missions (the SDK is not served): it logs what it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {
    public static void onBegin(String missionId) {
        Log.i(TalkingDataGA.TAG, "mission onBegin(" + missionId + ")");
    }

    public static void onCompleted(String missionId) {
        Log.i(TalkingDataGA.TAG, "mission onCompleted(" + missionId + ")");
    }

    public static void onFailed(String missionId, String cause) {
        Log.i(TalkingDataGA.TAG, "mission onFailed(" + missionId + ", " + cause + ")");
    }
}
