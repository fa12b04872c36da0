/*
 * Static bridge between the native game engine, which runs Lua, and the Android platform. It
 * exposes device, network and locale queries (mostly delegated to DeviceInfo) and starts intents
 * for URLs and mail. Its native methods hand results and events back to the engine. Work that
 * touches views is posted to the UI thread with runOnUiThread. Callbacks into native code are
 * queued onto the GL view's thread with mGLView.queueEvent. showAlertView and the four webview
 * methods share one lock and one completion flag, and each blocks its caller until the posted UI
 * task has finished.
 */
package com.minelor.engine.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.alert.CustomAlertDialog;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.sdk.GoogleInterface;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.webview.WebViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class CommonUtils {
	
	private static final String TAG = "CommonUtils";
	private static final boolean DEBUG = false;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that loads this class,
	 * and throws if that thread has none.
	 */
	public static Handler gameHandler = new Handler();
	
	/**
	 * init calls initJNI and initSysmailJNI; purge later calls releaseJNI and releaseSysmailJNI on
	 * the GL thread.
	 */
	private native static void initJNI();
	private native static void initSysmailJNI();
	private native static void releaseJNI();
	private native static void releaseSysmailJNI();
	
	public native static void restartGame();
    public native static void setGCMToken(String token);
	private native static boolean backKeyPressed();
	/**
	 * Receives the destination name given to downBitMap and whether the PNG was written; it is
	 * only ever invoked on the GL thread.
	 */
	private native static void onDownBitMapEnd(String fileName, boolean isSuccess);
	public native static void callLuaHandleWebViewURL(String URL);
	
    // Lua回调接口
	private native static void callLuaOnAlertViewCanceled(int alertViewTag);
	/**
	 * callLuaOnPause and callLuaOnResume are invoked only from tasks queued on the GL view,
	 * through onLuaPause and onLuaResume.
	 */
	private native static void callLuaOnPause();
	private native static void callLuaOnResume();
	
	/**
	 * JNI资源的初始化工作
	 */
	public static void init(){
		initJNI();
		initSysmailJNI();
	}	
	
	/**
	 * 杀掉game进程
	 */
	public static void killSelf(){
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	/**
	 * 获取当前安装包的app版本
	 * 
	 * @return version
	 */
	public static String getAppVersion() {
		DebugUtil.LogErr(TAG, String.format("getAppVersion %s ", DeviceInfo.getVersionName()));
		return DeviceInfo.getVersionName();
	}
	
	/**
	 * 获取时区
	 * 
	 * @return time zone 
	 */
	public static String getTimeZone(){
		return DeviceInfo.getTimeZone();
	}
	
	/**
	 * 获取设备UDID
	 * 
	 * @return UDID
	 */
	public static String getUDID(){
		return DeviceInfo.getUdid();
	}
	
	/**
	 * 获取设备唯一标识
	 * 
	 * @return ANDROID ID
	 */
	public static String getAndroidId(){
		return DeviceInfo.getAndroidId();
	}
	
	/**
	 * 获取物理地址
	 * 
	 * @return MAC Address
	 */
	public static String getMacAddress() {
		// Colons become hyphens, so a colon-separated address comes back hyphen-separated.
		return DeviceInfo.getMacAddress().replace(":", "-");
	}
	
	/**
	 * 获取Google Play 广告标识
	 * 
	 * @return ADID(GAID)
	 */
	public static String getAdid() {
		return DeviceInfo.getAdid();
	}
	
	/**
	 * 获取当前app安装的根路径
	 * 
	 * @return game root path
	 */
	public static String getGameRootPath() {
		String internalRootPath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
		return internalRootPath;
	}
	
	/**
	 * 根据名称获取string资源的值
	 * 
	 * @param strId
	 * @return string value, or "" if not found
	 */
	public static String  getXMLStringByName(String strId) {
		String strValue = "";
        try{
        	// Reflection looks up a public static int field of R.string with exactly this name; a
        	// missing name throws NoSuchFieldException, which is caught, so the method returns "".
        	Field f = R.string.class.getField(strId);
        	if (f != null) {
        		strValue = GameActivity.gameActivity.getString(f.getInt(null));	
        	}
        }catch (Exception e) {
        	DebugUtil.LogException(TAG, e);
        }
        return strValue;
	}
	
	/**
	 * 获取拖动像素
	 * 
	 * @return drag pixels
	 */
	public static int getDragPixes() {
		DisplayMetrics dm = new DisplayMetrics();
		GameActivity.gameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scales a 6-pixel threshold from a 132 dpi baseline to the screen's vertical density;
		// e.g. ydpi 264 gives 6*264/132 = 12, and ydpi 160 gives 7.27, truncated to 7.
		int dragPixes = (int)(6.0f * dm.ydpi / 132.0f);
		return dragPixes;
	}
	
	/**
	 * 获取app名称
	 * 
	 * @return app name
	 */
	public static String getGameName() {
		return DeviceInfo.getAppName();
	}

	/**
	 * 获取设备信息
	 * 
	 * @return device info
	 */
	public static String getDeviceInfo(){
		return DeviceInfo.getDeviceInfo();
	}
	
	/**
	 * 获取设备语言
	 * 
	 * @return device language
	 */
	public static String getDeviceLanguage(){
		return DeviceInfo.getLanguage();
	}
	
	/**
	 * 获取手机总内存大小
	 * 
	 * @return Memory Size
	 */
	public static int getAndroidDeviceMem() {
		Long mem = DeviceInfo.getTotalMem();
		// intValue keeps only the low 32 bits of the Long, so a total above Integer.MAX_VALUE
		// comes back wrapped.
		return mem.intValue();
	}
	
	/**
	 * 在UI线程显示退出游戏对话框
	 */
	public static void showExitGameDialog() {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// showDialog must run on the UI thread; GameActivity builds the dialog for
				// DIALOG_EXIT_GAME.
				GameActivity.gameActivity.showDialog(GameActivity.DIALOG_EXIT_GAME);
			}
		});
	}
	
	/**
	 * 显示 更多app
	 */
	public static void showMoreApps() {

	}
	
	/**
	 * 下载远程图片
	 * 
	 * @param url
	 * @param destFileName
	 * @return always true; the result is reported through onDownBitMapEnd.
	 */
    public static boolean downBitMap(final String url, final String destFileName) {
    	// Returns right away; the caller learns the outcome only through onDownBitMapEnd on the GL
    	// thread.
    	System.out.println(url);
    	// Download and decode run on a new thread, and the result is delivered on the GL thread
    	// after a one-second pause. If anything throws (bad URL, network error), onDownBitMapEnd
    	// reports false.
    	Runnable r = new Runnable() {
			
    		String downUrl = url;
    		String fileName = destFileName;
			public void run() {
				try {
					URL img_value = new URL(downUrl);
	                InputStream in = img_value.openConnection().getInputStream();
	                // decodeStream returns null for data it cannot decode; saveBitmap then throws
	                // NullPointerException on compress, catches it and returns false.
	                Bitmap mIcon1 = BitmapFactory.decodeStream(in); 
	                in.close();
	                boolean ret = saveBitmap(mIcon1, fileName);
	                Thread.sleep(1000);
	                runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							onDownBitMapEnd(fileName, ret);
						}
					});
				 } catch(Exception e) {
					 runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							onDownBitMapEnd(fileName, false);
						}
					});
				 }
			}
		};
		new Thread(r).start();        
        return true;
     }
    
    /**
     * app内事件统计
     * 
     * @param eventName 事件名
     * @param msg 参数值
     */
    public static void trackEvent(String eventName, String msg) {

    }

     /**
      * 保存图片到指定路径
      * 
      * @param bitmap
      * @param fileName
      * @return true if successful and false if exception.
      * @throws Exception
      */
     public static boolean saveBitmap(Bitmap bitmap, String fileName)
            throws Exception {
    	// Files go into the data2 directory under the app's internal files path plus
    	// DeviceInfo.AUTOUP_SUB_PATH, named fileName plus ".png"; deleteFBIcon scans the same
    	// directory.
    	String sdCardPath = getGameRootPath();
        File data2Dir = new File(sdCardPath + DeviceInfo.AUTOUP_SUB_PATH + "/data2");
        // mkdirs returns false when the directory already exists as well as on failure, so this
        // message is also logged on every call after the first.
        if (!data2Dir.mkdirs()) {
        	DebugUtil.LogDebug(TAG, "Directory not created");
       	}
        File file = new File(sdCardPath + DeviceInfo.AUTOUP_SUB_PATH + "/data2", fileName + ".png");
        boolean isSuccess = true;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
               out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return isSuccess;
    }
    
    public static void deleteFBIcon() throws Exception {
    	
        // Builds the same data2 path that saveBitmap writes to. For example, a download saved as
        // "facebookUserIcon_" plus an id ends in ".png" and matches both tests below.
        String fbIconDir = getGameRootPath() +DeviceInfo.AUTOUP_SUB_PATH +  "/data2/";
        File data2Dir = new File(fbIconDir);
        String preFbIcon = fbIconDir + "facebookUserIcon_";
        
        // listFiles returns null when the directory does not exist or cannot be read, in which
        // case there is nothing to delete.
        File[] fl = data2Dir.listFiles();
        if (fl == null) {
            return;
        }
        for (int i = 0; i < fl.length; i ++) {
            // Compares full path strings, so the prefix test also pins the file to this directory.
            if (fl[i].toString().startsWith(preFbIcon) && fl[i].toString().endsWith(".png")) {
                try {
                	fl[i].delete();
                } catch (Exception e) {
                    
                }
            }
        }
    }
    
    /**
     * 显示插页广告
     * 
     * @param adsName 广告名
     */
	public static void showInterstitial(String adsName) {

	}
    
	/**
	 * 跳转web页
	 * 
	 * @param url web url
	 */
	public static void openURL(final String url) {
		DebugUtil.LogDebug(TAG, "openURL: " + url);
		// The formatted URL, not the raw argument, decides the branch below and is the one opened.
		final String formatUrl = ExtHttpConnection.formatUrl(url);
		GameActivity.gameHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formatUrl));
					// Store links are started directly with no chooser; if no app can handle them,
					// startActivity throws and the catch below falls back to the web store.
					if (formatUrl.indexOf("market://") != -1) {
						GameActivity.gameActivity.startActivity(intent);
					} else {
							/* use chooser to let user pick his application */
						GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity.getString(R.string.open_url_tip)));	
					}
				}
				catch (Exception e) 
				{
					if (formatUrl.indexOf("market://") !=-1) {
						String googlePlayUrl = "http://play.google.com/store/apps/details?" + 
								formatUrl.substring("market://details?".length()); 
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
						/* use chooser to let user pick his application */
						GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity.getString(R.string.open_url_tip)));	
					} else {
						DebugUtil.LogException(TAG, e);
					}
				}
			}
		});
	}
	
	/**
	 * 获取手机可用内存
	 *  
	 * @return availible used
	 */
	public static int getAndroidDeviceAvailMem() {
		Long availMem = DeviceInfo.getAvailMem();
		// Parsing the Long's decimal text throws NumberFormatException for values outside int
		// range, unlike the wrapping intValue in getAndroidDeviceMem.
		return Integer.parseInt(availMem.toString());
	}
	
	/**
	 * 获取package name
	 * 
	 * @return BundleIdentifier	
	 */
	public static String getBundleIdentifier() {
		return DeviceInfo.getPackageName();
	}
	
	/**
	 * 获取设备型号、厂家
	 * 
	 * @return device version
	 */
	public static String getDeviceVersion() {
		return DeviceInfo.getDeviceVersion();
	}
	
	/**
	 * 获取操作系统版本	
	 * 
	 * @return android os version
	 */
	public static String getOSVersion() {
		return DeviceInfo.getOsVersion();
	}
	
	/**
	 * 设置屏幕休眠
	 * 
	 * @param active
	 */
	public static void disableIdleTimer(boolean active) {
		// Handled by GameActivity.gameHandler.
		if (active) 
			GameActivity.gameHandler.sendEmptyMessage(GameActivity.MSG_KEEP_SCREEN_ON);
		else
			GameActivity.gameHandler.sendEmptyMessage(GameActivity.MSG_ALLOW_SCREEN_OFF);
	}
	
	/**
	 * 获取android wifi 网络连接状态
	 * 
	 * @return wifi connection state
	 */
	public static int isReachableWifi() {
		ConnectivityManager conn = DeviceInfo.getConnectManager();
		int result = 0;
		// Returns 1 only when the Wi-Fi NetworkInfo exists and reports connected, otherwise 0.
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
			NetworkInfo netInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null && netInfo.isConnected()) {
			   result = 1;
			}
		} 
		return result;
	}
	
	/**
	 * 检测Android联网情况
	 */
	public static int isNetConnected() {
		int ret = 0;
		// Mobile data is checked first; Wi-Fi is consulted only when mobile did not already yield
		// 1.
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {

            NetworkInfo netInfo = DeviceInfo.getConnectManager()
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.isConnected()) {
            	   ret = 1;
            }
        }
		if (ret == 0) { 
			if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
				NetworkInfo netInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				 if (netInfo != null && netInfo.isConnected()) {
					 ret = 1;
		         }
			}
		}
        return ret;
	}
	
	/**
	 * Android 网络类型
	 * 
	 * @return network type
	 */
	public static String getNetworkType() {
		ConnectivityManager cm = DeviceInfo.getConnectManager();
		if (cm == null) {
			return "";
		}
	
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network, or one reported unavailable, gives "" before any per-type check.
		if (activeNetwork == null || !activeNetwork.isAvailable()) {
			return "" ;
		}
	
		// wifi network
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is tested before mobile, so with both up the result is "wifi"; CONNECTING already
		// counts as Wi-Fi.
		if (wifiNetwork != null) {
			NetworkInfo.State wifiState = wifiNetwork.getState();
			if (wifiState != null) {
				// is wifi
				if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)
				return "wifi";
			}
		}
	
		// mobile network
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null) {
			NetworkInfo.State mobileState = mobileNetwork.getState();
			String networkSubType = mobileNetwork.getSubtypeName();
			if (mobileState != null) {
				// is mobile
				if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
					// Maps TelephonyManager subtypes to a generation: e.g. EDGE gives "2g", HSPAP
					// gives "3g" and LTE gives "4g".
					switch (mobileNetwork.getSubtype()) { // 2g network type
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							 return ("2g");
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP: 
							return ("3g"); // 3g network type
						case TelephonyManager.NETWORK_TYPE_LTE: 
							return ("4g");
						default: // special operator
							// Subtypes not listed are classed by name; "TD-SCDMA", "WCDMA" or
							// "CDMA2000", in any case, give "3g".
							if (networkSubType
							.equalsIgnoreCase("TD-SCDMA")|| networkSubType.equalsIgnoreCase("WCDMA") || networkSubType.equalsIgnoreCase("CDMA2000"))
							     return "3g";
						 }
					 // A connected or connecting mobile network whose subtype matched nothing
					 // above is reported as "*g".
					 return "*g"; // unknown network
				}
			}
		}
		// Reached when neither Wi-Fi nor mobile is connected or connecting even though an active
		// network exists.
		return "";
	}
	
	// UI线程与GL线程之间同步用的锁和完成标志
	private static String GLThreadLock = "";
	/**
	 * Shared by showAlertView and the four webview methods: the caller clears it, the UI task sets
	 * it under GLThreadLock, and volatile makes the write visible to the waiting thread.
	 */
	private static volatile boolean isMainThreadFinished = false;

	/**
	 * 显示一个警告框
	 * 
	 * @param text Message to be shown.
	 * @param alertViewTag The tag value of alert
	 */
	public static void showAlertView(final String text, final int alertViewTag) {
		// The flag is cleared before posting so that a value left set by an earlier call cannot
		// release this wait early.
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Holding the lock while building the dialog means the notify below cannot be
				// issued before the caller is waiting or has seen the flag.
				synchronized (GLThreadLock) {

					CustomAlertDialog alert = new CustomAlertDialog(GameActivity.gameActivity);
					alert.setAlertTag(alertViewTag)
					.setMessageTxt(text == null ?"":text)
					.setPositiveBtn(GameActivity.gameActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The tag is read back from the dialog itself, then handed to Lua on
							// the GL thread, where native callbacks run.
							CustomAlertDialog alert = (CustomAlertDialog) dialog;
							final int viewTag = alert.getAlertTag();
							
							GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
								public void run() {
									callLuaOnAlertViewCanceled(viewTag);
								}
							});
						}
					}).setCancelable(false);
					
					// The caller is released once the dialog is shown, not when the user dismisses
					// it; setCancelable(false) leaves the OK button as the only way to close it.
					alert.show();
					
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}
			}
		});
		
		synchronized (GLThreadLock) {
			// Looping on the flag covers both a UI task that finished before the wait started and
			// a wakeup without a notify. The caller must not be the UI thread, since the posted
			// task could then never run and this wait would never end.
			while (!isMainThreadFinished) {
				try {
					GLThreadLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		}
	}
	
	/**
	 * 发邮件
	 *
	 * @param receiver 接受者
	 * @param subject  主题
	 * @param content 内容
	 */
	public static boolean sendMail(String receiver,String subject,String content) {
		Log.e("MailDebug","sendMailInJava "+receiver + " "+content);
		
		// ACTION_SEND with a plain-text type goes through a chooser; returns true once the chooser
		// is started, whether or not a mail is sent.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain"); // 纯文本
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { receiver});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,content);
		/* use chooser to let user pick his application */
		GameActivity.gameActivity.startActivity(Intent.createChooser(emailIntent, GameActivity.gameActivity.getString(R.string.send_mail_tip)));			
		return true;
	}
	
	/**
	 * 手动设置程序语言
	 * 
	 * @param locale
	 */
	public static void setLocale(String locale) {
		// The Lua locale string is converted to an iOS-style language code before being stored.
		CommonUtils.setLocale(GameActivity.gameActivity, LocaleUitls.getIOSLanguageCodeFromLua(locale));
	}
	
	/**
	 * 保存用户设置的语言
	 * 
	 */
	public static void setLocale(Activity activity, String iOSLanguageCode) {
		// Writes KEY_USER_SET_LANGUAGE only when the code differs from the one DataUtils currently
		// reports, so repeated calls with the same code store nothing.
		if (!iOSLanguageCode.equals(DataUtils.getGameSetLanguageCode())) {
			DataUtils.saveStringValue("KEY_USER_SET_LANGUAGE", iOSLanguageCode);
		}
	}
	
	 /**
     * 获取所在地国家代码
     */
	public static String getCountryCode() {
		
		Context context = GameActivity.gameActivity;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryByLocale = "";
		if (telephonyManager != null) {
			// The SIM's country ISO code is preferred; an empty result falls back to the country
			// of the current configuration locale.
			countryByLocale = telephonyManager.getSimCountryIso();
		}
		if (countryByLocale.equals("")) {
			Locale defaultLocale = context.getResources().getConfiguration().locale;
			countryByLocale = defaultLocale.getCountry();			
		}
		
		// Trimmed and upper-cased, so a SIM value of " us" is returned as "US".
		countryByLocale = countryByLocale.trim().toUpperCase();
		
		DebugUtil.LogDebug(TAG, String.format("android get courntry code = %s", countryByLocale));
		return countryByLocale;
	}
	
	
	/**
	 * 创建HTML Webview
	 * 
	 * @param html
	 * @param x
	 * @param y 
	 * @param w
	 * @param h
	 * @return 
	 */
	public static boolean createWebview(final String html, final int x, final int y, final int w, final int h) {		
		// Blocks the caller until WebViewUtils has created the view on the UI thread, then returns
		// true.
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				synchronized (GLThreadLock) {
					WebViewUtils.createWebView(html, x, y, w, h);
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}
			}
		});
		
		synchronized (GLThreadLock) {
			while (!isMainThreadFinished) {
				try {
					GLThreadLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 显示或隐藏html webview
	 * 
	 * @param isHidden If true, hide the webview. Otherwise display the webview
	 */
	public static void hideWebview(final boolean isHidden) {
		// Same blocking handshake as createWebview, so the view's visibility has changed by the
		// time this returns.
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				synchronized (GLThreadLock) {
					WebViewUtils.hideWebView(isHidden);
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}
			}
		});
		
		synchronized (GLThreadLock) {
			while (!isMainThreadFinished) {
				try {
					GLThreadLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		}
		return;
	}
	
	/**
	 * 销毁并释放内存
	 */
	public static void destroyWebview() {
		// Same blocking handshake; the webview has been destroyed on the UI thread before this
		// returns.
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				synchronized (GLThreadLock) {
					WebViewUtils.destroyWebView();
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}
			}
		});
		
		synchronized (GLThreadLock) {
			while (!isMainThreadFinished) {
				try {
					GLThreadLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		}
		return;
	}
	
	/**
	 * 移动Html webview到指定位置
	 * 
	 * @param x
	 * @param y
	 */
	public static void moveWebview(final int x, final int y) {
		// Same blocking handshake; the move has been applied on the UI thread before this returns.
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				synchronized (GLThreadLock) {
					WebViewUtils.moveWebView(x, y);
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}
			}
		});
		
		synchronized (GLThreadLock) {
			while (!isMainThreadFinished) {
				try {
					GLThreadLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		}
		return;
	}
	
	/**
	 * 向Flurry发送异常
	 * 
	 * @param errorId
	 * @param message
	 * @param errorStr
	 */
	public static void addFlurryError(final String errorId, final String message, final String errorStr) {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reports through FlurryAgent from the UI thread; the caller does not wait for it.
				FlurryAgent.onError(errorId, message, errorStr);
			}
		});
	}	

	/**
	 * 玩家登陆事件(空实现)
	 * 
	 * @param useName
	 * @param serverType
	 */
	public static void trackLogin(final String useName, final String serverType) {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});		
	}
	
	/**
	 * 解锁google成就
	 * @param achieveID
	 */
	public static void unlockAchievement (final String achieveID) {
			// Runs on the calling thread; unlike most methods here it posts nothing to the UI
			// thread.
			GoogleInterface.getInstance().unlockAchievement(achieveID);
	}
	
	/**
	 * 角色等级事件(空实现)
	 * 
	 * @param level
	 */
	public static void trackUserLevel(final int level) {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
			}
		});		
	}
	

	/**
	 * 钻石获取回调(空实现)
	 */
	public static void trackGetCredit(final int credit) {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * 钻石消耗回调(空实现)
	 * @param item
	 * @param amount
	 * @param credit
	 */
	public static void trackConsumeCredit(final String item, final int amount, final int credit) {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * 开始充值回调(空实现)
	 * @param mission
	 */
	public static void trackBeginMission(final String mission) {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
			}
		});
	}
	
    /**
     * 充值成功回调(空实现)
     * @param mString
     */
	public static void trackEndMission(final String mString) {
		
		GameActivity.gameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * TalkingData Event(空实现)
	 * @param even
	 * @param pMap
	 */
	public static void trackTalkingDataEvent(final String even, final HashMap<String,String> pMap) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
			}
		});
	}
	
	public static void runOnUiThread(Runnable r) {
		GameActivity.gameActivity.runOnUiThread(r);
	}
	
	public static void runOnGLThread(Runnable r) {
		// Tasks queued here run on the GL view's render thread, the thread on which this class
		// invokes its native callbacks.
		GameActivity.gameActivity.mGLView.queueEvent(r);
	}
	
	public static void onLuaResume() {		
		// onLuaResume and onLuaPause only queue the Lua notification; they return before it runs.
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			public void run() {
				callLuaOnResume();
			}
		});
	}
	
	public static void onLuaPause() {		
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			public void run() {
				callLuaOnPause();
			}
		});
	}
	
	public static void purge() {
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			public void run() {
				// Both native sides are released on the GL thread, so queued native calls run
				// before the release.
				CommonUtils.releaseJNI();
				CommonUtils.releaseSysmailJNI();
			}
		});
	}

	public static void onBackKeyPressed() {
		try {
			// The boolean returned by backKeyPressed is discarded, and any exception from queueing
			// the task is caught and ignored.
			runOnGLThread(new Runnable() {
				public void run() {
					CommonUtils.backKeyPressed();
				}
			});
		} catch (Exception e) {

		}
		
	}
}
