/*
 * Adapts the platform analytics calls to the AppsFlyer SDK singleton. Incoming parameter maps
 * first have platform key names renamed through the static MAPPING table. convertApEvent then
 * swaps three platform event names for AppsFlyer standard events and adds the parameters those
 * events need. Purchases are built directly from their arguments, and the device-id setters skip
 * null or empty values. onCreate starts tracking with the dev key from the info object, and the
 * tracking calls use the activity returned by getActivity.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsAppsflyer extends Analytics {
	
	/**
	 * Maps platform parameter names to AppsFlyer names. It is static and filled once at class
	 * load, so every instance shares it, and the methods below only read it.
	 */
	static private HashMap<String, String> MAPPING = new HashMap<String, String>();
	
	static {
		MAPPING.put("level", AFInAppEventParameterName.LEVEL);
	    MAPPING.put("currency", AFInAppEventParameterName.CURRENCY);
	    MAPPING.put("search_string", AFInAppEventParameterName.SEARCH_STRING);
	    MAPPING.put("content_type", AFInAppEventParameterName.CONTENT_TYPE);
	    MAPPING.put("content_id", AFInAppEventParameterName.CONTENT_ID);
	    MAPPING.put("quantity", AFInAppEventParameterName.QUANTITY);
	    MAPPING.put("revenue", AFInAppEventParameterName.REVENUE);
	    MAPPING.put("receipt", AFInAppEventParameterName.RECEIPT_ID);
	    MAPPING.put("rating", AFInAppEventParameterName.RATING_VALUE);
	    MAPPING.put("parameter1", AFInAppEventParameterName.PARAM_1);
	    MAPPING.put("parameter2", AFInAppEventParameterName.PARAM_2);
	    MAPPING.put("parameter3", AFInAppEventParameterName.PARAM_3);
	    MAPPING.put("parameter4", AFInAppEventParameterName.PARAM_4);
	    MAPPING.put("parameter5", AFInAppEventParameterName.PARAM_5);	    	    
	}
		
	public void onCreate(Activity activity)
	{
		super.onCreate(activity);
		ILog("onCreate() keys " + getInfo());
        String devKey = getInfo().optString("AppsFlyerDevKey");
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);
	}
	
	/**
	 * Only logs; the user id is never passed to the SDK.
	 */
	public void setUserID(String userID)
	{
		ILog("logEvent( setUserID " + userID + ")");
	}
	
	/**
	 * Keeps the inherited flag in step with the SDK's debug logging.
	 */
	public void setDebugMode(boolean isDebugMode)
	{
		_debugMode = isDebugMode;
		AppsFlyerLib.getInstance().setDebugLog(isDebugMode);
	}
	
	public void setCurrency(String currency)
	{
		AppsFlyerLib.getInstance().setCurrencyCode(currency);
	}
	
	
	/**
	 * Returns a new map and leaves params untouched. Mapped keys are renamed and others are kept
	 * as they are; for example, {level=5, score=10} becomes {LEVEL constant=5, score=10}. Null
	 * params give an empty map.
	 */
	private HashMap<String, Object> asNativeParameters(HashMap<String, Object> params, HashMap<String, String> mapping) 
	{
		HashMap<String, Object> resultParams = new HashMap<String, Object>();
		if (params != null) {
			Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				String key = entry.getKey();
				Object value = entry.getValue();
	            String nativeKey = mapping.get(key);
	            if (nativeKey != null) {
	                resultParams.put(nativeKey, value);
	            } else {
	            	resultParams.put(key, value);
	            }
			}			
		}
		return resultParams;
	}    
    	
	public void trackEvent(String eventName)
	{
		ILog("trackEvent(" + eventName + ")");
		// get Apps flyer event names
		HashMap<String,Object> p1 = new HashMap<String,Object>();
		HashMap<String,Object> p2 = new HashMap<String,Object>();
		// The conversion reads from an empty map here, so for the achieved-level event LEVEL and
		// PARAM_1 are sent with null values.
		String eventNameSend = convertApEvent(eventName,p1,p2);
		AppsFlyerLib.getInstance().trackEvent(getActivity(), eventNameSend, p2);			
	}
	
	/**
	 * Returns the AppsFlyer name for three known platform events and writes their extra parameters
	 * into out_params. Any other name is returned unchanged, and out_params is left as it was.
	 */
	private String convertApEvent(String in_event_name, HashMap<String,Object> in_params, HashMap<String,Object> out_params)
	{
		if("tgts_track_achieved_level".equals(in_event_name))	{
			// Values are read from in_params by the platform keys event_value and event_attribute,
			// not from the renamed map.
			out_params.put(AFInAppEventParameterName.LEVEL, in_params.get("event_value"));
			out_params.put(AFInAppEventParameterName.PARAM_1, in_params.get("event_attribute"));
			in_event_name = AFInAppEventType.LEVEL_ACHIEVED;
		} else if ("tgts_track_enter_game".equals(in_event_name)) {
			in_event_name = AFInAppEventType.LOGIN;
		} else if ("tgts_track_tutorial_completion".equals(in_event_name)) {
			out_params.put(AFInAppEventParameterName.SUCCESS, "true");
			in_event_name = AFInAppEventType.TUTORIAL_COMPLETION;
		}		
		return in_event_name;
	}

	@Override
	public void trackEvent(String eventName, HashMap<String,Object> params)
	{
		String eventNameToSend = eventName;
		// Platform keys are renamed into a new map, and conversion adds its parameters there.
		HashMap<String,Object> paramsToSend = asNativeParameters(params, MAPPING);	
		// Conversion runs after renaming, so its entries win on a clash. For example, params
		// {level=2, event_value=7} for the achieved-level event send LEVEL=7 along with
		// event_value=7.
		eventNameToSend = convertApEvent(eventName,params,paramsToSend);
								
		ILog("trackEvent(" + eventNameToSend + "," + paramsToSend + ")");
		
		AppsFlyerLib.getInstance().trackEvent(getActivity(), eventNameToSend, paramsToSend);
	}
	
	public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID)
	{
		ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");	
		try {			
			Map<String, Object> params = new HashMap<String,Object>();
			// Revenue is the line total, for example 3 x 1.5 = 4.5. A receipt id is added only
			// when a non-empty transaction id is given.
			params.put(AFInAppEventParameterName.REVENUE, quantity * unitPrice);
			params.put(AFInAppEventParameterName.CONTENT_TYPE, productName);
			params.put(AFInAppEventParameterName.CONTENT_ID, productID);
			params.put(AFInAppEventParameterName.CURRENCY, getCurrency());
			
			if(transactionID != null && !transactionID.isEmpty()) {
				params.put(AFInAppEventParameterName.RECEIPT_ID, transactionID);
			}
			
			AppsFlyerLib.getInstance().trackEvent(getActivity(), AFInAppEventType.PURCHASE, params);
		} catch (Exception e) {
			ELog("trackPurchase failed", e); 
		}		
	}

	@Override
	public String getVersion() {  
		return AppsFlyerLib.getInstance().getSdkVersion();
	}

	@Override
	public String getUID(String provider) { 
		 ILog("getUID");
		 // The provider argument is not used; the id comes from the SDK for the application
		 // context.
		 return AppsFlyerLib.getInstance().getAppsFlyerUID(this.getActivity().getApplicationContext());
	}

	@Override
	public String getCustomerUID(String whichSDk) { 
		return "";
	}

	@Override
	public void setCustomerUID(String receiveSDK, String uid) {    				 
		ILog("setCustomerUID(" + uid + ")");
        // Only the exact empty string is skipped; any other uid is handed to the SDK.
        if (!"".equals(uid)) {          
            AppsFlyerLib.getInstance().setCustomerUserId(uid);                    
        }        
	}

	@Override
	public void setAndroidImeiData(String imeiData) {	  
		// Null or empty values are ignored, so neither the base class nor the SDK sees them.
		if (imeiData != null && !imeiData.isEmpty()) {
			ILog("setAndroidImeiData(" + imeiData + ")");		    			  
			super.setAndroidImeiData(imeiData);
			AppsFlyerLib.getInstance().setImeiData(imeiData);
		} 
	}

	@Override
	public void setAndroidIDData(String idData) {   
		if (idData != null && !idData.isEmpty()) {
			ILog("setAndroidIDData(" + idData + ")");		    				    
			super.setAndroidIDData(idData);
			AppsFlyerLib.getInstance().setAndroidIdData(idData);
		}
	}

}
