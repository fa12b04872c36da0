/*
 * Gives app-wide access to the main activity, its application context and its files directory, and
 * builds the external documents path. Each getter uses the activity set through setMainActivity
 * and falls back to GameActivity.gameActivity while none is set.
 */
package com.minelor.store.util;

import android.app.Activity;
import android.content.Context;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DeviceInfo;

public class GameAppInfo {
	private static Activity main_activity = null;

	public static void setMainActivity(Activity activity) {
		main_activity = activity;
	}

	public static Context getAppContext() {
		return (main_activity == null) ? GameActivity.gameActivity
				.getApplicationContext() : main_activity.getApplicationContext();
	}

	public static String getAppDir() {
		String sResult = null;
		if (main_activity == null)
			sResult = GameActivity.gameActivity.getFilesDir()
					.getAbsolutePath();
		else
			sResult = main_activity.getFilesDir().getAbsolutePath();

		return sResult;
	}
	
	public static String getExternalDocDir() {
		String externDir = CommonUtils.getGameRootPath();
		// Plain concatenation with no separator added, so any slash must already be part of the
		// root path or DOC_SUB_PATH.
		String docPath = externDir + DeviceInfo.DOC_SUB_PATH;
		return docPath;
	}

	public static Activity getMainActivity() {
		return (main_activity == null) ? GameActivity.gameActivity
				: main_activity;
	}
}
