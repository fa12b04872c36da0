/*
 * Base for analytics plugins: it stores the activity, the plugin's config object and the values
 * the game sets, and supplies no-op lifecycle methods. Each shorter trackEvent overload fills in
 * an empty map or drops its extra value and falls through to trackEvent(name, params). So a
 * subclass that overrides only that method receives every plain, valued and timed-begin event. Log
 * output must pass two gates: this object's _logLevel, and AnalyticsLogger's static debug flag for
 * verbose and debug lines.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The base of every analytics plugin and of AnalyticsManager. It keeps the values the game sets,
 * and each event call that a plugin does not override reaches the overload that it does.
 */
public class Analytics {
    /**
     * Log levels: 1 = error, 2 = warn, 3 = info, 4 = debug, 5 = verbose.
     */
    protected boolean _debugMode = false;
    /**
     * At the default of 3, info, warn and error lines pass, while verbose and debug lines are
     * dropped.
     */
    protected int _logLevel = 3;
    /**
     * Set once onCreate has run.
     */
    protected boolean _initialized = false;

    private Activity _activity;
    /**
     * May be replaced with null through setInfo. The tracking checks treat null as "enabled".
     */
    private JSONObject _info = new JSONObject();
    private String _channel = "";
    private String _customerUID = "";
    private String _androidIdData = "";
    private String _androidImeiData = "";
    private String _userID = "";
    private String _gender = "";
    private int _age = 0;
    /**
     * The currency used when the game sets none.
     */
    private String _currency = "USD";
    private String _serverID = "";

    public void onCreate(Activity activity) {
        // Sets _initialized, which marks that setup has run.
        _activity = activity;
        _initialized = true;
    }

    public Activity getActivity() {
        return _activity;
    }

    public boolean isDebugMode() {
        return _debugMode;
    }

    public void setDebugMode(boolean isDebugMode) {
        _debugMode = isDebugMode;
    }

    public int getLogLevel() {
        return _logLevel;
    }

    public void setLogLevel(int logLevel) {
        _logLevel = logLevel;
    }

    /**
     * The plugin's object from the SDKs section of the config.
     */
    public void setInfo(JSONObject info) {
        _info = info;
    }

    public JSONObject getInfo() {
        return _info;
    }

    public void setChannel(String channel) {
        _channel = channel;
    }

    /**
     * The receiving SDK name is ignored, so every caller shares one id.
     */
    public void setCustomerUID(String receiveSDK, String uid) {
        _customerUID = uid;
    }

    /**
     * The SDK name is ignored, and the last id set is returned.
     */
    public String getCustomerUID(String whichSDk) {
        return _customerUID;
    }

    public void setAndroidIDData(String idData) {
        _androidIdData = idData;
    }

    public String getAndroidIdData() {
        return _androidIdData;
    }

    public void setAndroidImeiData(String imeiData) {
        _androidImeiData = imeiData;
    }

    public String getAndroidImeiData() {
        return _androidImeiData;
    }

    public void setUserID(String userID) {
        _userID = userID;
    }

    /**
     * No-op here, for plugins to override.
     */
    public void setExistingUser(boolean isExistingUser) {
    }

    public void setGender(String gender) {
        _gender = gender;
    }

    public void setAge(int age) {
        _age = age;
    }

    public void setCurrency(String currency) {
        _currency = currency;
    }

    public String getCurrency() {
        return _currency;
    }

    public void setServerID(String serverID) {
        _serverID = serverID;
    }

    /**
     * No-op here, for plugins to override.
     */
    public void setUserProperty(String name, String value) {
    }

    /**
     * The lifecycle hooks below do nothing unless a plugin overrides them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPressed() {
        // False means the back press was not handled.
        return false;
    }

    public String getUID(String provider) {
        return "";
    }

    public String getVersion() {
        return TSVersion.TGTS_VERSION;
    }

    public String getName() {
        // The simple class name, which also prefixes every log line, for example "[Analytics] …".
        return getClass().getSimpleName();
    }

    /**
     * On unless the plugin's config sets "TrackCustomerEvent" to false.
     */
    public boolean isTrackCustomerEventEnabled() {
        // True when there is no config or the key is missing. Only an explicit false turns
        // tracking off.
        return _info == null || _info.optBoolean("TrackCustomerEvent", true);
    }

    /**
     * On unless the plugin's config sets "TrackPurchase" to false.
     */
    public boolean isTrackPurchaseEnabled() {
        return _info == null || _info.optBoolean("TrackPurchase", true);
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, new HashMap<String, Object>());
    }

    public void trackEvent(String eventName, HashMap<String, Object> params) {
        VLog(getName() + " does not track event " + eventName);
    }

    /**
     * valueToSum is dropped unless a plugin overrides this overload.
     */
    public void trackEvent(String eventName, HashMap<String, Object> params, double valueToSum) {
        trackEvent(eventName, params);
    }

    public void trackTimedEventBegin(String eventName) {
        trackTimedEventBegin(eventName, new HashMap<String, Object>());
    }

    /**
     * A plugin without timed events gets the beginning as a plain event.
     */
    public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
        // Goes through the overridable trackEvent, so a plugin that only overrides trackEvent
        // still sees these.
        trackEvent(eventName, params);
    }

    public void trackTimedEventEnd(String eventName) {
        trackTimedEventEnd(eventName, new HashMap<String, Object>());
    }

    public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
        // The end of a timed event is only logged here, not turned into a plain event.
        VLog(getName() + " does not track the end of timed event " + eventName);
    }

    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        VLog(getName() + " does not track purchases");
    }

    /**
     * A new id each call, prefixed with the tag: "FireBase-<uuid>".
     */
    public String generateRandomTransactionID(String tag) {
        // Random each time, so two calls never match; for example tag "Shop" gives "Shop-"
        // followed by a random UUID.
        return tag + "-" + UUID.randomUUID().toString();
    }

    private String withName(String msg) {
        return "[" + getName() + "] " + msg;
    }

    protected void VLog(String msg) {
        // Passing here is not enough: AnalyticsLogger still drops verbose lines unless its own
        // debug mode is on.
        if (_logLevel >= 5) {
            AnalyticsLogger.VLog(withName(msg));
        }
    }

    protected void DLog(String msg) {
        if (_logLevel >= 4) {
            AnalyticsLogger.DLog(withName(msg));
        }
    }

    protected void ILog(String msg) {
        if (_logLevel >= 3) {
            AnalyticsLogger.ILog(withName(msg));
        }
    }

    protected void WLog(String msg) {
        if (_logLevel >= 2) {
            AnalyticsLogger.WLog(withName(msg));
        }
    }

    protected void ELog(String msg, Exception e) {
        if (_logLevel >= 1) {
            AnalyticsLogger.ELog(withName(msg), e);
        }
    }
}
