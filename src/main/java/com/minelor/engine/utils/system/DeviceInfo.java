/*
 * Answers the engine's questions about the device, app, locale, memory and screen, through static
 * methods. Each one reads from GameActivity.gameActivity, so none works before that activity's
 * onCreate. Failures the code catches come back as "" instead of an exception.
 */
package com.minelor.engine.utils.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minelor.engine.GameActivity;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * What the engine asks about the device, read from the device itself.
 */
public class DeviceInfo {
	private static final String TAG = "DeviceInfo";

	/**
	 * The size the engine's layouts are designed for; the scales map it onto the screen.
	 */
	private static final float DESIGN_WIDTH = 960.f;
	/**
	 * getWidthScale and getHeightScale divide by these sizes.
	 */
	private static final float DESIGN_HEIGHT = 640.f;

	/**
	 * Set from string resources by the project's activity; each starts with '/'.
	 */
	public static String APP_SUB_PATH = "";
	public static String DOC_SUB_PATH = "";
	public static String AUTOUP_SUB_PATH = "";

	/**
	 * Every lookup goes through the published activity.
	 */
	private static Context context() {
		return GameActivity.gameActivity;
	}

	public static String getVersionName() {
		try {
			// A missing package gives "" after logging.
			return context().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
			return "";
		}
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * A device id that stays the same for this app on this device, made from the Android ID.
	 */
	public static String getUdid() {
		// A name-based, version 3 UUID. The same Android ID always gives the same string.
		return UUID.nameUUIDFromBytes(getAndroidId().getBytes()).toString();
	}

	public static String getAndroidId() {
		String androidId = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A null address becomes "".
		String mac = wifi.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	/**
	 * Google Play services' advertising id, or "" when it can't be had.
	 */
	public static String getAdid() {
		try {
			// Blocks on Google Play services, which reject calls made on the main thread. Any
			// failure yields "".
			return AdvertisingIdClient.getAdvertisingIdInfo(context()).getId();
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
			return "";
		}
	}

	public static String getAppName() {
		return context().getApplicationInfo().loadLabel(context().getPackageManager()).toString();
	}

	public static String getDeviceInfo() {
		// Gives "manufacturer|model|api", with the API level as a number, for example "…|…|29".
		return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	private static ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/**
	 * In megabytes.
	 */
	public static Long getTotalMem() {
		// Integer division rounds down: 3,900,000,000 bytes / 1,048,576 gives 3719 MB.
		return getMemoryInfo().totalMem / (1024 * 1024);
	}

	/**
	 * In megabytes.
	 */
	public static Long getAvailMem() {
		return getMemoryInfo().availMem / (1024 * 1024);
	}

	public static String getPackageName() {
		return context().getPackageName();
	}

	public static String getDeviceVersion() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static ConnectivityManager getConnectManager() {
		return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static DisplayMetrics getDisplayMetrics() {
		return context().getResources().getDisplayMetrics();
	}

	public static float getWidthScale() {
		// Width and height are scaled separately: 1920 px / 960 = 2.0, and 1080 px / 640 = 1.6875.
		return getDisplayMetrics().widthPixels / DESIGN_WIDTH;
	}

	public static float getHeightScale() {
		return getDisplayMetrics().heightPixels / DESIGN_HEIGHT;
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}
}
