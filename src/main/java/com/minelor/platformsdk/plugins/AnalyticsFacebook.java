/*
 * Sends the platform analytics calls to the Facebook app events logger. onCreate initialises the
 * SDK only when it is not already initialised, and onResume and onPause mark the app active or
 * inactive. Each tracking call creates a fresh logger for the stored activity. convertFBEvent
 * renames platform events to Facebook standard events and fills their parameters.
 * convertHashMapToBundle turns a map into a string-valued Bundle, renaming platform keys through
 * MAPPING. Purchases go through logPurchase with a BigDecimal amount and a Currency built from the
 * configured code.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.minelor.platformsdk.Analytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsFacebook extends Analytics {
	
	/**
	 * Maps platform parameter names to Facebook constants. It is filled once at class load and
	 * shared by every instance.
	 */
	static private HashMap<String, String> MAPPING = new HashMap<String, String>();
	
	static {
		MAPPING.put("level", AppEventsConstants.EVENT_PARAM_LEVEL);
	    MAPPING.put("currency", AppEventsConstants.EVENT_PARAM_CURRENCY);
	    MAPPING.put("search_string", AppEventsConstants.EVENT_PARAM_SEARCH_STRING);
	    MAPPING.put("content_type", AppEventsConstants.EVENT_PARAM_CONTENT_TYPE);
	    MAPPING.put("content_id", AppEventsConstants.EVENT_PARAM_CONTENT_ID);
	}
	
	public void onCreate(Activity activity)
	{
		super.onCreate(activity);
		ILog("onCreate() keys " + getInfo());
		
		if(!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
		
	}
	
	public void onResume()
	{
		AppEventsLogger.activateApp(getActivity());
	}

	public void onPause()
	{
		AppEventsLogger.deactivateApp(getActivity());
	}
	
	public void setDebugMode(boolean isDebugMode)
	{
		_debugMode = isDebugMode;
		
        // Before initialisation only the flag is stored; the SDK settings change only once
        // _initialized is set.
        if (_initialized) {
            FacebookSdk.setIsDebugEnabled(isDebugMode);
            if (isDebugMode) {
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
            } else {
                FacebookSdk.clearLoggingBehaviors();
            }
        }
	}
	
	/**
	 * Null params give a null bundle rather than an empty one. Values are stored as toString()
	 * text and null values are skipped; for example, {level=3, note=null} becomes a bundle holding
	 * only the level constant key with "3".
	 */
	private Bundle convertHashMapToBundle(HashMap<String,Object> params)
	{
		Bundle bundle = null;
		if (params != null) {
            bundle = new Bundle();
            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                Object value = entry.getValue();
                String key = entry.getKey();
                String keyName = MAPPING.get(key);
                if (keyName != null) {
                    key = keyName;
                }
                if (value != null) {
                    bundle.putString(key, value.toString());
                }
            }
        }
        return bundle;
	}
	
	/**
	 * Writes the achieved-level parameters into paramsOut and returns the Facebook name for that
	 * event and for tutorial completion. Other names come back unchanged and add nothing.
	 */
	public String convertFBEvent(String eventNameIn, HashMap<String,Object> paramsIn, HashMap<String,Object> paramsOut) {
		if("tgts_track_achieved_level".equals(eventNameIn))	{
			// A missing event_value or event_attribute is put as null and is later dropped by
			// convertHashMapToBundle.
			paramsOut.put(AppEventsConstants.EVENT_PARAM_LEVEL, paramsIn.get("event_value"));
			paramsOut.put(AppEventsConstants.EVENT_PARAM_DESCRIPTION, paramsIn.get("event_attribute"));
			eventNameIn = AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL;
		} else if ("tgts_track_enter_game".equals(eventNameIn)) {			
			// sent under its own name
		} else if ("tgts_track_tutorial_completion".equals(eventNameIn)) {			
			eventNameIn = AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL;			
		}		
		
		return eventNameIn;
	}

	public void trackEvent(String eventName)
	{		
		ILog("logEvent(" + eventName + ")");		
		AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
		
		HashMap<String,Object> p1 = new HashMap<String,Object>();
		HashMap<String,Object> p2 = new HashMap<String,Object>();
		// Only the converted name is logged; the conversion reads an empty map, and no parameters
		// are sent.
		String eventSendName = convertFBEvent(eventName,p1,p2);
		logger.logEvent(eventSendName);			
	}
	
	public void trackEvent(String eventName, HashMap<String,Object> params)
	{
		ILog("logEvent(" + eventName + "," + params + ")");
		
		AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
		HashMap<String,Object> p1 = new HashMap<String,Object>();
		// Only what the conversion writes to p1 is sent. Caller values therefore reach Facebook
		// only for the achieved-level event, and other events get an empty bundle.
		String eventSendName = convertFBEvent(eventName,params,p1);
		logger.logEvent(eventSendName, convertHashMapToBundle(p1));			
	}
	
	public void trackEvent(String eventName, HashMap<String,Object> params, double valueToSum)
	{
		ILog("logEvent(" + eventName + "," + params + "," + valueToSum + ")");
		
		AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
		// Unlike the two-argument form, the name is sent unconverted and params are renamed
		// through MAPPING directly.
		logger.logEvent(eventName, valueToSum, convertHashMapToBundle(params));			
	}
	
	public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID)
	{
		ILog("logPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");
		
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
			Bundle description = new Bundle();
			description.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, getCurrency());
			description.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productID);			
			if(productName != null && !productName.isEmpty() ) {
				description.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productName);
			}
			description.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, Integer.toString(quantity));
			if(transactionID != null && !transactionID.isEmpty()) {
				description.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, transactionID);
			}
			
			// The amount is quantity times unit price; for example, 2 x 1.5 gives 3.0.
			// Currency.getInstance throws for a null code or one that is not ISO 4217; the catch
			// below logs it and the purchase is not sent.
			logger.logPurchase(BigDecimal.valueOf(quantity * unitPrice), Currency.getInstance(getCurrency()), description);
		} catch (Exception e) {
			ELog("logPurchase failed", e); 
		}
	}

	@Override
	public String getVersion() {  
		return "Facebook4.11.0";
	} 
}
