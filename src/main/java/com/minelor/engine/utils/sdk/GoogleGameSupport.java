/*
 * Wraps Play Games achievement and leaderboard calls for native code. The static JNI entry points
 * post work to the UI thread, where the shared singleton runs it against the GoogleApiClient and
 * Activity that GooglePlusClient.init hands over. Each call does nothing unless that client is
 * connected. Outcomes go back through handleResult, which posts them to the GL thread and into
 * GooglePlusClient's native result handler. A SecurityException disconnects the client and reports
 * GP_GAME with GP_ERROR_OTHER_ERROR; other exceptions are only logged.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

public class GoogleGameSupport {
	private static String TAG = "GoogleGameSupport";
	/**
	 * Created lazily by getInstance with no locking; the JNI entry points reach it from the UI
	 * thread.
	 */
	public static GoogleGameSupport client = null;
	private GoogleApiClient mGoogleApiClient = null;
	private Activity activity = null;
	/**
	 * Registers the native side once, when getInstance first builds the singleton.
	 */
	private void Init() {initJNI();}
	public void SetGameClient(GoogleApiClient gameClient) {this.mGoogleApiClient = gameClient;}
	public void SetActivity(Activity activity) {this.activity = activity;}
	public static GoogleGameSupport getInstance() {
		if (client == null) {
			client = new GoogleGameSupport();
			client.Init();
		}
		return client;
	}

	public void unlockAchievements(String achievement) {
		DebugUtil.LogDebug(TAG, "phy unlockAchievements: " + achievement);
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			try {
				Games.Achievements.unlock(mGoogleApiClient, achievement);
				// Success is reported right after the unlock request is issued, with the
				// achievement id as the arg.
				handleResult(GoogleServiceConst.GP_GAME_ACHIEVEMENTS, GoogleServiceConst.GP_ERROR_NO_ERROR, achievement);
			} catch (SecurityException e) {
				DebugUtil.LogDebug(TAG, "phy unlockAchievements exception:");
				mGoogleApiClient.disconnect();
				handleResult(GoogleServiceConst.GP_GAME, GoogleServiceConst.GP_ERROR_OTHER_ERROR, "");//处于登出状态，需要将游戏状态恢复
			} catch (Exception e) {
				DebugUtil.LogDebug(TAG, "phy unlockAchievements exception ingnore:");
			}
		}
	}

	/**
	 * longintdata must parse as a decimal long: "1500" submits 1500, while "15.0" or "abc" logs
	 * the exception and returns before any connection check, so native code gets no result at all.
	 */
	public void updateLeaderboardsData(String learderboardID, String longintdata) {
		long inputdata = 0;
		try{
		inputdata = Long.parseLong(longintdata);
		}catch(Exception e){
			DebugUtil.LogException(TAG, e);
			return;
		}
	    DebugUtil.LogDebug(TAG, "phy updateLeaderboardsData: " + learderboardID + "|| power: " + longintdata );
	    DebugUtil.LogDebug(TAG, "phy updateLeaderboardsData: " + "after convert-> " + inputdata);
	    if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
	    {
		    try
		    {
			    Games.Leaderboards.submitScore(mGoogleApiClient, learderboardID, inputdata);
			    // The reported arg is the original string, not the parsed number.
			    handleResult(GoogleServiceConst.GP_GAME_LEADERBOARD, GoogleServiceConst.GP_ERROR_NO_ERROR, longintdata);
		    }
		    catch (SecurityException e) {
				DebugUtil.LogDebug(TAG, "phy updateLeaderboardsData exception:");
				mGoogleApiClient.disconnect();
				handleResult(GoogleServiceConst.GP_GAME, GoogleServiceConst.GP_ERROR_OTHER_ERROR, "");//处于登出状态，需要将游戏状态恢复
			}  catch (Exception e) {
				DebugUtil.LogDebug(TAG, "phy updateLeaderboardsData exception ingnore:");
			}

		}
	}
	
	public void displayAchievements()
	{
	    DebugUtil.LogDebug(TAG, "phy displayAchievements");
	    if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
	    {
	    	// Without an Activity the screen cannot be launched, so this case only logs and
	    	// reports nothing to native code.
	    	if(activity == null)
	    	{
	    		DebugUtil.LogDebug(TAG, "Activity == null,Set Activity First!");
	    	}
	    	else
	    	{
				try {
					// The REQUEST_ACHIEVEMENTS code comes back in the Activity's onActivityResult;
					// neither onActivityResult in these classes acts on it.
					activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), GoogleServiceConst.REQUEST_ACHIEVEMENTS);
				}catch(SecurityException e){
					DebugUtil.LogException(TAG, e);
					mGoogleApiClient.disconnect();
					handleResult(GoogleServiceConst.GP_GAME, GoogleServiceConst.GP_ERROR_OTHER_ERROR, "");//处于登出状态，需要将游戏状态恢复
				}catch(Exception e){
					DebugUtil.LogException(TAG, e);
					DebugUtil.LogDebug(TAG, "phy displayAchievements exception ingnore:");
				}
	    	}
	    }
	}

	public void displayLeaderboard(String learderboardID) {
		DebugUtil.LogDebug(TAG, "phy displayLeaderboard ID" + learderboardID);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			if (activity == null) {
				DebugUtil.LogDebug(TAG, "this.activity == null");
			} else {
				try {
					activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, learderboardID), GoogleServiceConst.REQUEST_LEADERBOARD);
				}catch(SecurityException e) {
					DebugUtil.LogDebug(TAG, "phy displayLeaderboard exception:");
					mGoogleApiClient.disconnect();
					handleResult(GoogleServiceConst.GP_GAME, GoogleServiceConst.GP_ERROR_OTHER_ERROR, "");//处于登出状态，需要将游戏状态恢复
				} catch (Exception e) {
					DebugUtil.LogDebug(TAG, "phy displayLeaderboard exception ingnore:");
				}
			}
		}
	}

	/**
	 * Static, so the instance methods and other callers share one route; the native callback runs
	 * on the GL thread, not on the caller's thread.
	 */
	public static void handleResult(final String action, final int error, final String arg) {
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				GooglePlusClient.handleGooglePlayResult(action, error, arg);
			}
		});
	}

	/**
	 * Native entry point; it hops to the UI thread before touching the client, so it returns
	 * before the unlock happens.
	 */
	public static void unlockAchievementsJNI(final String achievement) {
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleGameSupport.getInstance().unlockAchievements(achievement);
			}
		});

	}

	public static void updateLeaderboardsDataJNI(final String learderboardID, final String longintData) {
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleGameSupport.getInstance().updateLeaderboardsData(learderboardID, longintData);
			}
		});
	}

	public static void displayAchievementsJNI() {
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleGameSupport.getInstance().displayAchievements();
			}
		});
	}

	public static void displayLeaderboardJNI(final String learderboardID) {
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleGameSupport.getInstance().displayLeaderboard(learderboardID);
			}
		});
	}

	private static native void initJNI();
	private static native void releaseJNI();
}
