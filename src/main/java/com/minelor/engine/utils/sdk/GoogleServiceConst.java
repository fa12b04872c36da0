/*
 * Constants shared by the Google sign-in and Play Games classes: action names and error codes sent
 * to native code through handleGooglePlayResult, Activity request codes, and login modes.
 */
package com.minelor.engine.utils.sdk;

public  class GoogleServiceConst {

	public static final String GP_LOGIN = "GOOGLEPLUS_LOGIN";
	public static final String GP_LOGOUT = "GOOGLEPLUS_LOGOUT";
	public static final String GP_GAME = "GP_GAME";
	public static final String GP_GAME_LEADERBOARD = "GP_GAME_LEADERBOARD";
	public static final String GP_GAME_ACHIEVEMENTS = "GP_GAME_ACHIEVEMENTS";

	/**
	 * Error codes sent with an action; 0 means success.
	 */
	public static final int GP_ERROR_NO_ERROR = 0;
	public static final int GP_ERROR_USER_CANCELLED = 1;
	public static final int GP_ERROR_SERVICE_NOT_AVAILABLE = 4;
	public static final int GP_ERROR_OTHER_ERROR = 5;

	public static final int GOGGLE_PLUS_RC_SIGN_IN = 9001;
	public static final int GOGGLE_GAME_RC_SIGN_IN = 9002;
	public static final int REQUEST_ACHIEVEMENTS = 9005; 
	public static final int REQUEST_LEADERBOARD = 9006; 
	public static final int REQUEST_AUTHORIZATION = 9003;
	/**
	 * Request code for Play services error dialogs.
	 */
	public static final int REQUEST_GMS_ERROR = 0;

	/**
	 * login picks a mode by ordinal, so reordering these changes what native callers' 0 and 1
	 * mean.
	 */
	public enum LoginMode{
		ENUM_DONOTING,
		ENUM_NOCALLLUA_POPMSG
	}
}
