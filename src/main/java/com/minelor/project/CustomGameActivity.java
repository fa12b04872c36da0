/*
 * Sets up the engine's game activity for this project. Before the base onCreate runs, it copies
 * three sub-path strings from resources into DeviceInfo's static fields; afterwards it registers
 * itself with GameAppInfo and starts Basic and Tracking. Getter overrides supply the project ID,
 * preference name and service keys to the base class. Resume and pause are forwarded to the
 * Facebook event logger and Tracking. Activity results reach FacebookInterface after the base
 * handler.
 */
package com.minelor.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.facebook.FacebookAppEventLogger;
import com.minelor.facebook.FacebookInterface;
import com.minelor.store.util.GameAppInfo;

import net.jalrolix.basicpackage.Basic;
import net.jalrolix.trackinglib.Tracking;

public class CustomGameActivity extends GameActivity {
	private static final String TAG = "CustomGameActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// gameActivity must be assigned first, because the path lookups below read resources
    	// through it.
    	gameActivity = this;
    	
    	DeviceInfo.APP_SUB_PATH=gameActivity.getString(R.string.APP_SUB_PATH);
    	DeviceInfo.DOC_SUB_PATH=gameActivity.getString(R.string.DOC_SUB_PATH);
    	DeviceInfo.AUTOUP_SUB_PATH=gameActivity.getString(R.string.AUTOUP_SUB_PATH);
    	
    	// Logs each resolved path next to its numeric resource ID, which helps spot a wrong or
    	// missing string resource.
    	DebugUtil.LogVerbose(TAG, "apppath "+DeviceInfo.APP_SUB_PATH+" "+R.string.APP_SUB_PATH);
    	DebugUtil.LogVerbose(TAG, "docpath "+DeviceInfo.DOC_SUB_PATH+" "+R.string.DOC_SUB_PATH);
    	DebugUtil.LogVerbose(TAG, "cachepath "+DeviceInfo.AUTOUP_SUB_PATH+" "+R.string.AUTOUP_SUB_PATH);
    	
        // The paths are assigned before this call, so they are already in place while the base
        // onCreate runs.
        super.onCreate(savedInstanceState);

        GameAppInfo.setMainActivity(this);
        Basic.init(this);
        Tracking.instance().init();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public String getProjectID() {
    	// Reuses the APP_SUB_PATH resource, so the project ID always equals
    	// DeviceInfo.APP_SUB_PATH.
    	return gameActivity.getString(R.string.APP_SUB_PATH);
    }
        
    @Override
    public String getSharedPreferenceName() {
    	return gameActivity.getString(R.string.PreferenceName);
    }
    
    @Override
    public String getAppsflyerKey() {
		return "APPSFLYER_KEY_PLACEHOLDER";
	}
    
    @Override
    public String getFlurryKey() {
		return "FLURRY_KEY_PLACEHOLDER";
	}
	
    @Override
    public String getFacebookAppID() {
		return getString(R.string.facebook_app_id);
	}
    
    @Override
    public String getUmengKey() {
		return "UMENG_KEY_PLACEHOLDER";
    }
    
    @Override
    public String getUmengChannel() {
		return "GooglePlay";
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	FacebookAppEventLogger.activateApp();
    	Tracking.instance().onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	
    	FacebookAppEventLogger.deactivateApp();
    	Tracking.instance().onPause();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Skip the base handling for a cancelled Facebook login request (code 64206) without result data
		if (requestCode != 64206 || resultCode != Activity.RESULT_CANCELED || data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		// Runs for every result, including the cancelled login that the base handler skips.
		FacebookInterface.handleActivityResult(requestCode, resultCode, data);
		
	}
    
	
}
