/*
 * Static sink for analytics log lines, all under the tag TSVersion.TGTS_NAME. A single static
 * flag, shared by every caller, lets verbose and debug lines through only in debug mode, while
 * info, warn and error always reach Log.
 */
package com.minelor.platformsdk;

import android.util.Log;

/**
 * The analytics log, under the tag TSVersion.TGTS_NAME. Verbose and debug lines show only in
 * debug mode.
 */
public class AnalyticsLogger {
    /**
     * Independent of each Analytics object's _debugMode. Only setDebugMode here changes it.
     */
    private static boolean _debugMode = false;

    public static void setDebugMode(boolean isDebugMode) {
        _debugMode = isDebugMode;
    }

    public static void VLog(String msg) {
        if (_debugMode) {
            Log.v(TSVersion.TGTS_NAME, msg);
        }
    }

    public static void DLog(String msg) {
        if (_debugMode) {
            Log.d(TSVersion.TGTS_NAME, msg);
        }
    }

    public static void ILog(String msg) {
        Log.i(TSVersion.TGTS_NAME, msg);
    }

    public static void WLog(String msg) {
        Log.w(TSVersion.TGTS_NAME, msg);
    }

    public static void ELog(String msg, Throwable e) {
        Log.e(TSVersion.TGTS_NAME, msg, e);
    }
}
