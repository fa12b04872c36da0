/*
 * Bridges the platform analytics calls to the Adjust SDK. onCreate reads the app token from the
 * info object held by the base class, builds an AdjustConfig whose environment and log level
 * follow the debug flag, attaches listeners that only log, and starts the SDK. onResume and
 * onPause forward the activity lifecycle. Both tracking methods look up event tokens in the
 * "EventTokens" object of that same info.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAdjust extends Analytics {
   
    public void onCreate(Activity activity)
    {
    	super.onCreate(activity);
    	try {
    		ILog("onCreate() keys" + getInfo());
    		
    		String appToken = getInfo().optString("AppToken");
    		// Debug mode sends to the sandbox environment and also sets the SDK log level below.
    		// Otherwise production is used and setLogLevel is never called.
    		String environment = (isDebugMode()) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
    		AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), appToken, environment);
    		if(isDebugMode()) {
                config.setLogLevel(getAdjustLogLevel());
            }
    		
    		// Each listener below only writes the SDK callback to the debug log, and none of them
    		// changes any state in this class.
    		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                	DLog("attribution: " + attribution.toString());
                }
            });
    		
    		config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                    DLog("success event tracking: " + eventSuccessResponseData.toString());
                }
            });
    		
    		config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                	DLog("failed event tracking: " + eventFailureResponseData.toString());
                }
            });
    		
    		config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                @Override
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                    DLog("success session tracking: " + sessionSuccessResponseData.toString());
                }
            });
    		
    		config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                @Override
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                    DLog("failed session tracking: " + sessionFailureResponseData.toString());
                }
            });
    		
    		config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri deeplink) {
                	DLog("deeplink to open: " + deeplink);    
                    return true;
                }
            });
    		
    		// Any exception from reading the info, building the config or starting the SDK is
    		// caught below. A bad config leaves Adjust unstarted but does not crash the caller.
    		Adjust.onCreate(config);
    	} catch (Exception exp) {
    		ELog("Initialize adjust failed", exp);
    	}  
    }
    
    /**
     * These only forward the lifecycle; the SDK uses them to measure sessions.
     */
    public void onResume()
    {
    	Adjust.onResume();
    }
    
    public void onPause()
    {    	
    	Adjust.onPause();
    }
    
    // platform log levels: 1 = error, 2 = warn, 3 = info, 4 = debug, 5 = verbose
    private LogLevel getAdjustLogLevel() {
    	// Maps the platform level onto the Adjust enum case by case. For example, 4 gives DEBUG,
    	// while 0, 6 or any other value falls to ASSERT.
    	LogLevel logLevel;
    	switch(getLogLevel()) {
    		case 1:
    			logLevel = LogLevel.ERROR;
    			break;
    		case 2:
    			logLevel = LogLevel.WARN;
    			break;
    		case 3:
    			logLevel = LogLevel.INFO;
    			break;
    		case 4:
    			logLevel = LogLevel.DEBUG;
    			break;
    		case 5:
    			logLevel = LogLevel.VERBOSE;
    			break;
    		default:
    			logLevel = LogLevel.ASSERT;
    	}
    	
    	return logLevel;
    } 
    
	/**
	 * Only the event name decides what is sent: it is looked up in "EventTokens", and params are
	 * logged but never added to the event. A name with no token, or a missing "EventTokens"
	 * object, throws JSONException, which is logged, and the event is dropped.
	 */
	public void trackEvent(String eventName, HashMap<String,Object> params)
	{
		ILog("trackEvent(" + eventName + "," + params+ ")");
		try {
			JSONObject event = getInfo().getJSONObject("EventTokens");
			String eventToken = event.getString(eventName);
			AdjustEvent adjEvent = new AdjustEvent(eventToken);
			Adjust.trackEvent(adjEvent);
		} catch (JSONException ex) {
			ELog("Track event failed", ex);
		}
	}
	
	public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID)
	{
		ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");
		
		try {
			JSONObject event = getInfo().getJSONObject("EventTokens");
			// Purchases use the fixed "Purchase" key, so that token has to be configured alongside
			// the named event tokens.
			String eventToken = event.getString("Purchase");
			AdjustEvent adjEvent = new AdjustEvent(eventToken);
			// Revenue is the line total in the configured currency; for example, quantity 3 at
			// unit price 2.5 gives 7.5. productID, productName and transactionID are only logged.
			adjEvent.setRevenue(quantity * unitPrice, getCurrency());
			Adjust.trackEvent(adjEvent);
		} catch (JSONException ex) {
			ELog("Track purchase failed", ex);
		}
		
	}

}
