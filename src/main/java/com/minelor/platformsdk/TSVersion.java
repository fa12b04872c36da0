/*
 * Version constants; TGTS_NAME is the log tag AnalyticsManager uses.
 */
package com.minelor.platformsdk;

public class TSVersion {
    public static final String TGTS_VERSION = "1.2.1";
    public static final String TGTS_NAME = "TGTS";
    public static final String SVN_VERSION = "2075";
}
