/*
 * Loads a set of analytics plugins from an app asset and passes each tracking, user-attribute and
 * lifecycle call on to every loaded plugin. The shared instance must get onCreate first: it reads
 * keys.json, or decrypts keys.txt, parses the JSON, creates one plugin per recognised SDK entry by
 * reflection, and fills _analytics, keyed by the plugin's class name. The forwarding methods all
 * walk that map, so calls made before onCreate reach no plugin. Custom events and purchases are
 * gated per plugin by its enabled flags, and the AnalyticsAmazon plugin gets event parameters
 * filtered to a standard key set.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

public class AnalyticsManager extends Analytics
{
    public static final String AnalyticsTune = "AnalyticsTune";
    public static final String AnalyticsFacebook = "AnalyticsFacebook";
    public static final String AnalyticsInmobi = "AnalyticsInmobi";
    public static final String AnalyticsTapjoy = "AnalyticsTapjoy";
    public static final String AnalyticsChartboost = "AnalyticsChartboost";
    public static final String AnalyticsFlurry = "AnalyticsFlurry";
    public static final String AnalyticsGoogle = "AnalyticsGoogle";
    public static final String AnalyticsUmeng = "AnalyticsUmeng";
    public static final String AnalyticsAppsflyer = "AnalyticsAppsflyer";
    public static final String AnalyticsAmazon = "AnalyticsAmazon";
    public static final String AnalyticsTalkingdata = "AnalyticsTalkingdata";
    public static final String AnalyticsAdjust = "AnalyticsAdjust";
    public static final String AnalyticsAdwords = "AnalyticsAdwords";
    public static final String AnalyticsBugly = "AnalyticsBugly";

    /**
     * Created eagerly when the class loads; sharedInstance() hands out this one object.
     */
    private static final AnalyticsManager _sharedInstance = new AnalyticsManager();
    /**
     * Loaded plugins keyed by the constant names above, e.g. "AnalyticsTune". Being a HashMap, the
     * order in which plugins are called is unspecified.
     */
    private HashMap<String, Analytics> _analytics = new HashMap<String, Analytics>();

    /**
     * Maps an SDK key from the config, upper-cased, to the plugin's simple class name. Both "TUNE"
     * and "MAT" map to AnalyticsTune, so a config listing both stores one plugin, and the later
     * entry replaces the earlier.
     */
    private static HashMap<String, String> SDK_NAME = new HashMap<String, String>();
    
    static {
        SDK_NAME.put("FACEBOOK", AnalyticsFacebook);
        SDK_NAME.put("TUNE", AnalyticsTune);
        SDK_NAME.put("MAT", AnalyticsTune);
        SDK_NAME.put("TAPJOY", AnalyticsTapjoy);
        SDK_NAME.put("INMOBI", AnalyticsInmobi);
        SDK_NAME.put("CHARTBOOST", AnalyticsChartboost);
        SDK_NAME.put("GOOGLE_ANALYTICS", AnalyticsGoogle);
        SDK_NAME.put("FLURRY", AnalyticsFlurry);
        SDK_NAME.put("UMENG", AnalyticsUmeng);
        SDK_NAME.put("APPSFLYER", AnalyticsAppsflyer);
        SDK_NAME.put("AMAZON", AnalyticsAmazon);
        SDK_NAME.put("TALKINGDATA", AnalyticsTalkingdata);
        SDK_NAME.put("ADJUST", AnalyticsAdjust);
        SDK_NAME.put("ADWORDS", AnalyticsAdwords);
        SDK_NAME.put("BUGLY", AnalyticsBugly);
        SDK_NAME.put("FIREBASE", "AnalyticsFireBase");
    }

    /**
     * Exact, case-sensitive keys allowed as numeric values for the filtered parameter set:
     * event_value plus event_value1 to event_value10, eleven in all.
     */
    private static HashSet<String> STANDARD_PARAMETER_VALUE_KEYS = new HashSet<String>();
    
    static {
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value1");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value2");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value3");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value4");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value5");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value6");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value7");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value8");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value9");
        STANDARD_PARAMETER_VALUE_KEYS.add("event_value10");
    }
    /**
     * Keys copied through unchanged by the filter: event_attribute plus event_attribute1 to
     * event_attribute5.
     */
    private static HashSet<String> STANDARD_PARAMETER_ATTRIBUTE_KEYS = new HashSet<String>();
    
    static {
        STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute");
        STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute1");
        STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute2");
        STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute3");
        STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute4");
        STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute5");
    }
    
    /**
     * Checks only the top level of the assets folder. An IOException from listing is printed and
     * reported as false, which sends loading on to keys.txt.
     */
    private boolean isFileExistInAssets(String fileName) {
        try {
            String[] files = getActivity().getAssets().list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equals(fileName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
        
    static final int BUFFER_SIZE = 4096;     
    /**
     * Reads up to 4096 bytes per call until read returns -1, so a 10000-byte asset usually arrives
     * as 4096, 4096 and 1808. Closes the input stream it was given.
     */
    private static byte[] InputStreamToByte(InputStream is) throws IOException {     
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();     
        int ch;     
        byte[] imgdata = new byte[BUFFER_SIZE];  
        while ((ch = is.read(imgdata, 0, BUFFER_SIZE)) != -1) {     
            bytestream.write(imgdata, 0, ch);     
        }     
        byte imgdata_[] = bytestream.toByteArray();     
        bytestream.close();     
        is.close();
        return imgdata_;     
    }     
    
    /**
     * Wraps the array directly, so the stream reads from the same bytes rather than from a copy.
     */
    private static InputStream byteToInputStream(byte buf[]) throws Exception{
        InputStream is = new ByteArrayInputStream(buf);
        return is;
    }
        
    /**
     * Returns the live map, so any change a caller makes alters which plugins later calls reach.
     */
    public HashMap<String, Analytics> getAllAnalytics()
    {
        return _analytics;
    }

    private void loadAllAnalytics()
    {
        // Only loads while the map is empty, so a later onCreate does nothing here once a plugin
        // is stored, but a load that stored nothing is tried again.
        if (_analytics.isEmpty()) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.newSAXParser();
                new PlistHandler();

                InputStream is;
                // A plain keys.json takes precedence. keys.txt is read only when keys.json is
                // absent, and it must pass through AES.decryptHeaderData before it is parsed.
                if (isFileExistInAssets("keys.json")) {
                    Log.i(TSVersion.TGTS_NAME,"[AnalyticsManager] Load all analytics from \"keys.json\"");
                    is = getActivity().getAssets().open("keys.json");                	
                }
                else
                {
                    Log.i(TSVersion.TGTS_NAME,"[AnalyticsManager] Load all analytics from \"keys.txt\"");
                    byte[] data = InputStreamToByte(getActivity().getAssets().open("keys.txt"));
                    
                    AES aes = new AES();
                    
                    byte[] header = aes.decryptHeaderData(data);     	               
                    is = byteToInputStream(header);                	
                }
                
                byte[] data = InputStreamToByte(is);
                // Decoded with the platform default charset.
                String stringData = new String(data);
                
                JSONObject properties = new JSONObject( stringData );

                // optString yields an empty string when "Channel" is missing. "SDKs" is required:
                // if it is missing, getJSONObject throws and the outer catch ends the whole load.
                String channel = properties.optString("Channel");
                
                JSONObject allInfo = properties.getJSONObject("SDKs");
                
                Iterator<String> names = allInfo.keys();

                // Set before the plugin loop, so each plugin made below copies the file's "_Debug"
                // and "_LogLevel" values. When either is absent, the current setting is kept.
                _debugMode = properties.optBoolean("_Debug", isDebugMode());
                AnalyticsLogger.setDebugMode(_debugMode);
                _logLevel = properties.optInt("_LogLevel", getLogLevel());

                while (names.hasNext()) {
                    String sdkKey = names.next();
                    
                    // Each SDK entry must itself be an object. Otherwise this throws into the
                    // outer catch, which stops the loop and keeps only the plugins stored so far.
                    JSONObject analyticsData = allInfo.getJSONObject(sdkKey);

                    // Matching is case-insensitive on the config key, e.g. "firebase" becomes
                    // "FIREBASE" and maps to "AnalyticsFireBase".
                    String analyticsName = SDK_NAME.get(sdkKey.toUpperCase());
                    if( analyticsName == null ) {
                        Log.i(TSVersion.TGTS_NAME,"[AnalyticsManager] Can't recognize analytics \""+sdkKey+"\"");
                        continue;
                    }

                    // The plugin class must exist under the plugins package with a public no-arg
                    // constructor. A plugin that can't be made is logged and skipped, and the SDKs
                    // listed after it still load.
                    String instanceName = "com.minelor.platformsdk.plugins."+analyticsName;
                    Log.i(TSVersion.TGTS_NAME,instanceName);
                    Object instance;
                    try {
                        instance = Class.forName(instanceName).newInstance();
                    } catch (Exception e) {
                        Log.e(TSVersion.TGTS_NAME,"[AnalyticsManager] Can't load analytics \""+sdkKey+"\"", e);
                        continue;
                    }
                    Log.i(TSVersion.TGTS_NAME,"[AnalyticsManager] instance "+instance.getClass().getName());

                    // An object that loads but is not an Analytics is dropped without a log line.
                    if( instance instanceof Analytics ) {
                        Analytics analytics = (Analytics) instance;
                        analytics._debugMode = isDebugMode();
						analytics._logLevel  = getLogLevel();
                        // The plugin gets its own SDK entry, then the shared channel, before it is
                        // stored.
                        analytics.setInfo(analyticsData);
                        analytics.setChannel(channel);
                        _analytics.put(analyticsName, analytics);
                        
                        Log.i(TSVersion.TGTS_NAME,"[AnalyticsManager] Successfully load analytics: "+analyticsName);
                    }
                }
            } catch (Exception ex) {
                Log.e(TSVersion.TGTS_NAME,"[AnalyticsManager] Load analytics error", ex);
            }
        }
    }

    public static AnalyticsManager sharedInstance()
    {
        return _sharedInstance;
    }

    public Analytics getAnalyticsByName(String analyticsName)
    {
        return _analytics.get(analyticsName);
    }
    
    /**
     * Joins the version of every plugin with "|" in map order, e.g. "4.1|2.0" for two plugins. The
     * result is an empty string when none are loaded.
     */
    public String getSupportedAnalyticsVersion()
    {
        String result = "";
        
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (result.isEmpty()) {
                result = analytics.getVersion();
            } else {
                result += ("|" + analytics.getVersion());
            }
        }
        
        return result;
    }

////////////////////////////////////////private method///////////////////////////////////////
    private boolean isNumeric(String str){         
        // Accepts an optional minus sign, digits, then an optional dot with digits. "-3.5" and
        // "12" match, while "+2", ".5" and "1e3" do not.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");         
        Matcher isNum = pattern.matcher(str);         
        return isNum.matches();   
    }
    
    /**
     * Builds a new map and leaves the input untouched. Attribute keys pass as they are. Value keys
     * pass if they are non-strings (null included) or numeric strings. Every other key is logged
     * and dropped. Example: {event_value:"12", event_value1:"abc", level:3} yields
     * {event_value:"12"}.
     */
    private HashMap<String, Object> asStandardParameters(HashMap<String, Object> parameters) {
        HashMap<String, Object> standardParamaters = new HashMap<String, Object>();
        
        Iterator<Entry<String, Object>> it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Object> parameterEntry = it.next();
            String parameterKey = parameterEntry.getKey();
            if (STANDARD_PARAMETER_ATTRIBUTE_KEYS.contains(parameterKey)) {
                standardParamaters.put(parameterKey, parameters.get(parameterKey));
                continue;
            }
            
            if (STANDARD_PARAMETER_VALUE_KEYS.contains(parameterKey)) {
                Object parameterValue = parameters.get(parameterKey);
                if (parameterValue instanceof String) {
                    if (isNumeric((String)parameterValue)) {
                        standardParamaters.put(parameterKey, parameters.get(parameterKey));                        
                    } else {
                        AnalyticsLogger.WLog("Discard invalid parameter \"" + parameterKey + ":" + parameters.get(parameterKey) + "\", value should be digital");
                    }
                } else {
                    standardParamaters.put(parameterKey, parameters.get(parameterKey));
                }
                
                continue;
            }
            
            AnalyticsLogger.WLog("Discard invalid parameter \"" + parameterKey + ":" + parameters.get(parameterKey) + "\", key should be event_value[num] or event_attribute[num]");
        }
        
        return standardParamaters;
    }
    
////////////////////////////////////////public method/////////////////////////////////////////
    public void trackEvent(String eventName)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (analytics.isTrackCustomerEventEnabled()) {
                analytics.trackEvent(eventName);                
            } else {
                AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");                
            }
        }
    }

    public void trackEvent(String eventName, HashMap<String, Object> parameters)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (analytics.isTrackCustomerEventEnabled()) {
                // Amazon only accepts the standard event_value/event_attribute keys
                HashMap<String, Object> eventParameters = parameters;
                // If filtering leaves nothing, the Amazon plugin skips this event while the other
                // plugins still receive it.
                if (analytics.getName().equals(AnalyticsAmazon)) {
                    eventParameters = asStandardParameters(parameters);
                    if (eventParameters.isEmpty())
                        continue;
                }
                analytics.trackEvent(eventName, eventParameters);                
            } else {
                AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");                
            }
        }
    }

    /**
     * Same as the two-argument overload, except that the Amazon plugin still gets the event when
     * its filtered parameters are empty.
     */
    public void trackEvent(String eventName, HashMap<String, Object> parameters, double valueToSum)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (analytics.isTrackCustomerEventEnabled()) {
                HashMap<String, Object> eventParameters = parameters;
                if (analytics.getName().equals(AnalyticsAmazon)) {
                    eventParameters = asStandardParameters(parameters);
                }
                analytics.trackEvent(eventName, eventParameters, valueToSum);                
            } else {
                AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");                
            }
        }
    }

    public void trackTimedEventBegin(String eventName)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (analytics.isTrackCustomerEventEnabled()) {
                analytics.trackTimedEventBegin(eventName);                
            } else {
                AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");                
            }
        }
    }

    /**
     * Parameters go to every enabled plugin unfiltered, the Amazon plugin included.
     */
    public void trackTimedEventBegin(String eventName, HashMap<String, Object> parameters)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (analytics.isTrackCustomerEventEnabled()) {
                analytics.trackTimedEventBegin(eventName, parameters);                
            } else {
                AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");                
            }
        }
    }

    public void trackTimedEventEnd(String eventName)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (analytics.isTrackCustomerEventEnabled()) {
                analytics.trackTimedEventEnd(eventName);                
            } else {
                AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");                
            }
        }
    }

    public void trackTimedEventEnd(String eventName, HashMap<String, Object> parameters)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (analytics.isTrackCustomerEventEnabled()) {
                analytics.trackTimedEventEnd(eventName, parameters);                
            } else {
                AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");                
            }
        }
    }

    /**
     * Gated by each plugin's purchase flag rather than its custom-event flag.
     */
    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            
            Analytics analytics = analyticsEntry.getValue();
            if (analytics.isTrackPurchaseEnabled()) {
                analytics.trackPurchase(productID,productName,unitPrice,quantity,transactionID);                
            } else {
                AnalyticsLogger.VLog(analytics.getName() + " disabled purchase!");
            }
        }
    }

    public void onCreate(Activity activity)
    {
        // Runs before loading, because the loader reads assets through getActivity().
        super.onCreate(activity);
        loadAllAnalytics();
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            // The customer UID is passed on only here, with an empty SDK name. Calling
            // setCustomerUID after onCreate changes only the manager's copy.
            analytics.setCustomerUID("", customerUID);
            analytics.setAndroidIDData(super.getAndroidIdData());
            analytics.setAndroidImeiData(super.getAndroidImeiData());
            analytics.onCreate(activity);
            // After the plugin's own onCreate, the debug and log settings copied during loading
            // are applied again through the plugin's setters.
            analytics.setDebugMode(analytics.isDebugMode());
            analytics.setLogLevel(analytics.getLogLevel());
        }
    }

    /**
     * Like the other lifecycle hooks below, only forwards the call to each plugin and does nothing
     * while no plugin is loaded.
     */
    public void onResume()
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.onResume();
        }
    }

    public void onPause()
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.onPause();
        }
    }

    public void onStart()
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.onStart();
        }
    }

    public void onStop()
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.onStop();
        }
    }

    public void onDestroy()
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every plugin is told, but their results are ignored and the manager always returns false.
     */
    public boolean onBackPressed()
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.onBackPressed();
        }
        return false;
    }

    /**
     * Stored on the manager through super, then forwarded to each plugin. The setters below follow
     * the same pattern.
     */
    public void setUserID(String userID)
    {
        super.setUserID(userID);
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setUserID(userID);
        }
    }
    
    /**
     * Forwarded to the plugins only, with nothing stored on the manager.
     */
    public void setExistingUser(boolean isExistingUser)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setExistingUser(isExistingUser);
        }
    }

    public void setGender(String gender)
    {
        super.setGender(gender);
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setGender(gender);
        }
    }
    
    public void setAge(int age)
    {
        super.setAge(age);
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setAge(age);
        }
    }

    public void setDebugMode(boolean isDebugMode)
    {
        super.setDebugMode(isDebugMode);
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setDebugMode(isDebugMode);
        }
    }

    public void setCurrency(String currency)
    {
        super.setCurrency(currency);
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setCurrency(currency);
        }
    }

    public void setLogLevel(int logLevel)
    {
        super.setLogLevel(logLevel);
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setLogLevel(logLevel);
        }
    }

    public void setServerID(String serverID)
    {
        super.setServerID(serverID);
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setServerID(serverID);
        }
    }
    
    /**
     * Ignores provider. It returns the UID of the plugin stored under AnalyticsAppsflyer, or an
     * empty string when that plugin is not loaded.
     */
    public String getUID(String provider)
    {
        final String k = AnalyticsAppsflyer;
        String rsp = "";
        Log.i(TSVersion.TGTS_NAME,"[AnalyticsManager] getUID from APPSFLYER" + _analytics);
        if(_analytics.containsKey(k) ) {
            rsp = _analytics.get(k).getUID("");
        }
        
        Log.i(TSVersion.TGTS_NAME,"[AnalyticsManager] getUID from APPSFLYER value "+rsp);
        return rsp;
    }

    /**
     * One value shared for all SDKs. The SDK-name arguments of the accessors below are not used.
     */
    private String customerUID;
    public String getCustomerUID(String whichSDk)
    {        
        return customerUID;
    }
    
    public void setCustomerUID(String receiveSDK, String uid)
    {
        this.customerUID = uid;
    }

    /**
     * Stored on the manager only. Plugins receive it through onCreate, so a call made after
     * onCreate does not reach them.
     */
    public void setAndroidImeiData(String imeiData)
    {
        super.setAndroidImeiData(imeiData);
    }

    public void setAndroidIDData(String idData)
    {
        super.setAndroidIDData(idData);
    }
    
    public void setUserProperty(String name, String value)
    {
        Iterator<Entry<String, Analytics>> it = _analytics.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Analytics> analyticsEntry = it.next();
            Analytics analytics = analyticsEntry.getValue();
            analytics.setUserProperty(name, value);
        }
    }
}
