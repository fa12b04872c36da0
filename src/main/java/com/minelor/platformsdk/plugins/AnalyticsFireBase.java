/*
 * Forwards the platform analytics calls to Firebase Analytics. onCreate stores the
 * FirebaseAnalytics instance that every other method uses, so it has to run first. The user
 * setters and both event calls check their arguments with checkParam and log a message instead of
 * sending when one is null or an empty string. Events pass through convertStandardEvent, which
 * builds the Bundle but keeps the event name. Purchases are sent as an "ecommerce_purchase" event,
 * with a transaction id filled in when none is given.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsFireBase extends Analytics {
            
    private FirebaseAnalytics mFirebaseAnalytics;    
    
    public void onCreate(Activity activity)
    {
    	super.onCreate(activity);
    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());                                 
    }
    
    public void setUserID(String userID)
    {
        if (!checkParam( userID) ) {        	
            WLog( "logEvent( setUserID  The parameter is invalid )" );
            return;
        }           
        ILog("logEvent( setUserID " + userID + ")");                        
        mFirebaseAnalytics.setUserId( userID );
    }        
    
    public void setUserProperty(String name, String value)
    {
        if (!checkParam( name, value ) ) {
        	WLog( "logEvent( setUserProperty  The parameter is invalid )" );            
            return;
        }           
        ILog("logEvent( setUserProperty " + name + "   " + value + " )");                        
        mFirebaseAnalytics.setUserProperty( name, value );
    }
        
    /**
     * Returns false if any argument is null or an empty String. Other types are only null-checked,
     * so an empty HashMap passes.
     */
    private boolean checkParam( Object... params ) {
        for ( Object param : params ) {
            if ( param == null || (param instanceof String && ((String)param).isEmpty()) ) {
                return false;
            }
        }
        return true;
    }
        
    public void trackEvent(String eventName)
    {
        if (!checkParam(eventName) ) {
            ILog( "logEvent( trackEvent  The parameter is invalid )" );
            return;
        }
        ILog("logEvent( trackEvent " + eventName + " )");        
        // Called with null bundles, so conversion adds nothing; the original name is always
        // logged.
        convertStandardEvent( eventName, null, null );
        mFirebaseAnalytics.logEvent(eventName, null);        
    }
    
    public void trackEvent(String eventName, HashMap<String,Object> params)
    {
        // A null params map is rejected here, so the conversion below always receives a map.
        if ( !checkParam(eventName, params)) {
            ILog( "logEvent( trackEvent  The parameter is invalid )" );
            return;
        }
        ILog("logEvent( trackEvent " + eventName + " " + params  + " )");
        Bundle bundle = new Bundle();
        // The returned name is always eventName; only the bundle contents depend on the event.
        String standardevent = convertStandardEvent(eventName, params, bundle);
        mFirebaseAnalytics.logEvent(standardevent, bundle);  
	}
    
    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID)
    {
        ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");        
        
        // A null or empty id is replaced by one from generateRandomTransactionID, so the event
        // always carries a transaction_id.
        String transactionIdToSend = ( ( transactionID == null || transactionID.isEmpty() ) ? generateRandomTransactionID("FireBase") : transactionID);
                
        Bundle purchaseParams = new Bundle();
        purchaseParams.putString( "transaction_id" , transactionIdToSend ); // random id when none was given
        purchaseParams.putString( "destination" ,  productName );  // productName -> destination
        purchaseParams.putDouble( "value" , quantity * unitPrice ) ; // product price * quantity -> value
        purchaseParams.putString( "currency" , getCurrency() ); // getCurrency() -> currency
        mFirebaseAnalytics.logEvent("ecommerce_purchase", purchaseParams);
        
    }  
    

    /**
     * Fills outParams for eventName. Only the default branch copies inParam; values go in as their
     * toString() text, and null values are left out. Null inParam leaves the bundle empty.
     */
    private String convertStandardEvent( String eventName, HashMap<String,Object> inParam, Bundle outParams )
    {
        // Returning here first means outParams is never touched when inParam is null, which is
        // what lets the one-argument trackEvent pass null for both.
        if ( inParam == null ) return eventName;
        if( "tgts_track_achieved_level".equals(eventName)) {
            // achieved_level -> achievement_id taken from event_attribute
            if ( inParam.get( "event_attribute" ) != null )
                outParams.putString( "achievement_id", inParam.get( "event_attribute" ).toString() );
        } else if ( "tgts_track_enter_game".equals(eventName)) {
            // sent without parameters
        } else if( "tgts_track_tutorial_completion".equals(eventName)) {
            // sent without parameters
        } else { // default: pass the params straight through to Firebase
            // For example, {score=10, tag=null} becomes a bundle holding only score="10".
            for (Map.Entry<String, Object> entry : inParam.entrySet())
                if ( entry.getValue() != null )
                    outParams.putString( entry.getKey(), entry.getValue().toString() );
        }

        return eventName;
    }
}
