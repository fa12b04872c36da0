/*
 * Drives Google sign-in for native code and reports the outcome through the native
 * handleGooglePlayResult. init builds the GoogleApiClient, with Games added while
 * m_bUseGameSupport holds, and hands it and the Activity to GoogleGameSupport so both use one
 * connection. init must run first; without it login finds no client and does nothing. A failed
 * connect may open a resolution screen, whose result arrives in onActivityResult and leads to
 * another connect. On connect, a background task reads the Plus profile and reports GP_LOGIN with
 * a caret-joined string.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.sdk.GoogleServiceConst.LoginMode;
import com.minelor.engine.utils.system.DebugUtil;

public class GooglePlusClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static String TAG = "GoogleClient";
    private Activity activity = null;
    public static GooglePlusClient client = null;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * mIsResolving stays true while a resolution screen is open, so a second failure does not
     * launch another one. mShouldResolve is cleared after a successful connect or a declined
     * sign-in, so later failures do not pop up UI until login or switchUser sets it again.
     */
    private boolean mIsResolving = false;
    private boolean mShouldResolve = true;
    private static final String GP_ALLOW_RESOLUTONKEY = "DisableResoltionRequire";
    /**
     * Read in init to decide whether the Games API is added and the client shared with
     * GoogleGameSupport.
     */
    private boolean m_bUseGameSupport = true;
    /**
     * Set true on the GL thread after a profile read succeeds and false by logout; GetIsLoginedJNI
     * returns it as is.
     */
    private boolean m_bIsLogined = false;
    /**
     * Holds the token part of the last successful login string.
     */
    private String userToken = "";

    /**
     * Chosen by login's argument; ENUM_NOCALLLUA_POPMSG shows Play services error dialogs.
     */
    private LoginMode m_LoginEnum = LoginMode.ENUM_DONOTING;

    private static native void initJNI();
    private static native void releaseJNI();


    public Activity getActivity()
    {
        return this.activity;
    }
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }
    public static GooglePlusClient getInstance(){
        if(client==null){
            client = new GooglePlusClient();
        }
        return client;
    }

    /**
     * Builds a new client on each call, so it should run once the Activity exists and before any
     * JNI sign-in call.
     */
    public void init(Activity activity){
        setActivity(activity);
        if(m_bUseGameSupport)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();
            GoogleGameSupport.getInstance().SetActivity(activity);
            GoogleGameSupport.getInstance().SetGameClient(mGoogleApiClient);
        }
        else
        {
            mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                    .build();
        }
        // Registers the native side only after the client is ready.
        initJNI();
    }

    /**
     * releaseJNI runs on the GL thread; the client itself is left as it is.
     */
    public void purge(){
        CommonUtils.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
    }

    public void login(int arg){
        DebugUtil.LogDebug(TAG, "login with arg" + "=" + arg);
        // arg is the LoginMode ordinal: 0 gives ENUM_DONOTING and 1 gives ENUM_NOCALLLUA_POPMSG;
        // any other value throws ArrayIndexOutOfBoundsException before anything else runs. The
        // mode is set before the availability check so that it decides whether the dialog is
        // shown.
        this.m_LoginEnum = LoginMode.values()[arg];
        if(checkGooglePlayServiceAvailable()){
            if(checkLogin()){
                DebugUtil.LogDebug(TAG, "already login");
                // Already connected: no connect, but the profile is read and reported again, so
                // each login call yields a GP_LOGIN result.
                asyncGetAccessTokenAndID();
            }else{
                if(mGoogleApiClient != null){
                    DebugUtil.LogDebug(TAG, "start connect to GoogleApiClient");
                    // Both flags are reset so a failure on this connect may open the sign-in
                    // screen even if an earlier one was declined.
                    mShouldResolve = true;
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }

            }
        }
    }

    public void logout(){
        // m_bIsLogined is cleared even when not connected; no GP_LOGOUT result is sent.
        m_bIsLogined = false;
        if(checkLogin()){
            // Clearing the default account before disconnecting makes the next connect ask which
            // account to use.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    public void switchUser(){
        if(checkLogin()){
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            // The reconnect asks for an account, so its failure may open the resolution UI.
            mShouldResolve = true;
            mIsResolving = false;
            mGoogleApiClient.connect();
        }else{
            // Not connected: acts as a sign-in in ENUM_DONOTING mode.
            login(0);
        }
    }

    public boolean checkGooglePlayServiceAvailable(){
        boolean bCheckGPS = false;
        final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";;
        final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 6587000;
        final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";
        DebugUtil.LogDebug(TAG, "GOOGLE_PLAY_SERVICES_PACKAGE=" + GOOGLE_PLAY_SERVICES_PACKAGE );
        DebugUtil.LogDebug(TAG, "GOOGLE_PLAY_SERVICES_VERSION_CODE=" + GOOGLE_PLAY_SERVICES_VERSION_CODE );
        DebugUtil.LogDebug(TAG, "GOOGLE_PLAY_STORE_PACKAGE=" + GOOGLE_PLAY_STORE_PACKAGE );
        // Returns true only for SUCCESS; every other status returns false.
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (statusCode == ConnectionResult.SUCCESS) {
            bCheckGPS = true;
            DebugUtil.LogDebug(TAG, "google play service is available on this device!");
        }
        else{
            if(this.m_LoginEnum == LoginMode.ENUM_NOCALLLUA_POPMSG){
                // The error dialog is shown only in ENUM_NOCALLLUA_POPMSG mode.
                // No dialog comes back for an error that the user cannot resolve.
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(statusCode, getActivity(), GoogleServiceConst.REQUEST_GMS_ERROR);
                if(errorDialog != null){
                    errorDialog.show();
                }
            }

            DebugUtil.LogDebug(TAG, "google play service is not available on this device!");
        }
        return bCheckGPS;
    }

    /**
     * A connected client counts as signed in; m_bIsLogined is not consulted.
     */
    private boolean checkLogin() {
        boolean bLogined = false;
        if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
            bLogined = true;
            DebugUtil.LogDebug(TAG, " checkLogin -----> true ");
        } else {
            bLogined = false;
            DebugUtil.LogDebug(TAG, " checkLogin -----> false ");
        }
        return bLogined;
    }

    /**
     * Only logs; unlike GoogleInterface, the lifecycle hooks neither connect nor disconnect.
     */
    public void onStart(){
        if(!checkLogin()){
            DebugUtil.LogDebug(TAG, " onStart checkLogin false ");
        }else{
            DebugUtil.LogDebug(TAG, " onStart checkLogin true ");
        }
    }

    public void onStop(){
        if(!checkLogin()){
            DebugUtil.LogDebug(TAG, " onStop checkLogin false ");
        }else{
            DebugUtil.LogDebug(TAG, " onStop checkLogin true ");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        DebugUtil.LogDebug(TAG, "onActivityResult requestCode(" + requestCode + ") resultCode(" + resultCode + ") data:" + data);
        DebugUtil.LogDebug(TAG, "mGoogleApiClient isConnected = " + mGoogleApiClient.isConnected());
        if(requestCode == GoogleServiceConst.GOGGLE_PLUS_RC_SIGN_IN){
            boolean bUserCancel = false;
            if(resultCode != Activity.RESULT_OK){
                mShouldResolve = false;
                // RESULT_CANCELED reports GP_ERROR_USER_CANCELLED and leaves the client
                // unconnected; other non-OK codes fall through and retry the connection.
                if(resultCode == Activity.RESULT_CANCELED){
                    DebugUtil.LogDebug(TAG, "User Cancel Connect !!!");
                    bUserCancel = true;
                    handleResult(GoogleServiceConst.GP_LOGIN, GoogleServiceConst.GP_ERROR_USER_CANCELLED, "");//用户取消
                }
            }

            if(!bUserCancel){
                mIsResolving = false;
                // Connects only when idle. After RESULT_OK both flags allow a second failure to
                // open the screen again; after a non-OK, non-cancel code mShouldResolve is false,
                // so a failure only logs.
                if(!mGoogleApiClient.isConnecting()&&!mGoogleApiClient.isConnected()){
                    mGoogleApiClient.connect();
                }
            }
        }




    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){
        DebugUtil.LogDebug(TAG, "onConnectionFailed:" + connectionResult);
        if(!mIsResolving && mShouldResolve){
            if(connectionResult.hasResolution()){
                try {
                    DebugUtil.LogDebug(TAG, "connectionResult startResolutionForResult errorCode=" + connectionResult.getErrorCode());
                    // Whatever the error code, the resolution screen starts with
                    // GOGGLE_PLUS_RC_SIGN_IN, so its outcome comes back through onActivityResult.
                    if(connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED){
                        {
                            connectionResult.startResolutionForResult(getActivity(),GoogleServiceConst.GOGGLE_PLUS_RC_SIGN_IN);
                            // Set only after startResolutionForResult returns, so a throw leaves
                            // it false for the retry below.
                            mIsResolving = true;
                        }
                    }
                    else{
                        {
                            connectionResult.startResolutionForResult(getActivity(),GoogleServiceConst.GOGGLE_PLUS_RC_SIGN_IN);
                            mIsResolving = true;
                        }
                    }
                } catch (IntentSender.SendIntentException e){
                    DebugUtil.LogException(TAG, e);
                    DebugUtil.LogDebug(TAG, "startResolutionForResult SendIntentException:" + e.getMessage());
                    // The screen never opened, so the flag is cleared and a connect is tried again
                    // at once.
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            }
            else
            {
                // Unresolvable errors show a dialog only in ENUM_NOCALLLUA_POPMSG mode; in either
                // mode no GP_LOGIN result is reported.
                if(this.m_LoginEnum == LoginMode.ENUM_NOCALLLUA_POPMSG)
                {
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), getActivity(), GoogleServiceConst.REQUEST_GMS_ERROR,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                    if(errorDialog != null){
                        errorDialog.show();
                    }
                }
            }
        }
        else{
            // Reached after a success, after a declined sign-in, or while a screen is open; the
            // failure is only logged.
            DebugUtil.LogDebug(TAG, "mIsResolving = true && mShouldResolve= false --> Must show signed out ui!!");
        }
    }

    @Override
    public void onConnected(Bundle bundle){
        DebugUtil.LogDebug(TAG, "onConnected:" + bundle);
        // Cleared so that a later failure does not pop up sign-in UI without a new login or
        // switchUser call.
        mShouldResolve = false;
        asyncGetAccessTokenAndID();
    }

    @Override
    public void onConnectionSuspended(int arg) {
        DebugUtil.LogDebug(TAG, "onConnectionSuspended!!!!");
    }

    /**
     * Reads the profile on an AsyncTask background thread; the result reaches native code through
     * handleResult, which posts it to the GL thread.
     */
    private void asyncGetAccessTokenAndID(){
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... params){
                try {
                    String account = "none";
                    DebugUtil.LogDebug(TAG, "Google account: " + account);

                    String scope = String.format("oauth2:%s",
                            "https://www.googleapis.com/auth/plus.me");
                    DebugUtil.LogDebug(TAG, "scope: " + scope);

                    // getCurrentPerson returns null when no profile is available, and the
                    // resulting exception lands in the catch below.
                    String userID = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getId();
                    DebugUtil.LogDebug(TAG, "Google user: " + userID);

                    String userName = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getDisplayName();
                    DebugUtil.LogDebug(TAG, "Google name: " + userName);

                    String token = "none_token";
                    DebugUtil.LogDebug(TAG, "Google token: " + token);

                    // Example: user id 42 and display name Player give
                    // "none^none_token^42^Player".
                    String arg = account;
			/* 统一用组分隔 */
                    arg += "^";
                    arg += token;
                    arg += "^";
                    arg += userID;
                    arg += "^";
                    arg += userName;
                    userToken = token;
                    CommonUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GooglePlusClient.getInstance().m_bIsLogined = true;
                        }
                    });
                    handleResult(GoogleServiceConst.GP_LOGIN, GoogleServiceConst.GP_ERROR_NO_ERROR, arg);
                } catch (Exception ee) {
                    DebugUtil.LogDebug(TAG, "getAccessTokenAndID Exception:" + ee.getMessage());
                    // In ENUM_NOCALLLUA_POPMSG mode a failed profile read reports nothing;
                    // otherwise native code gets GP_ERROR_OTHER_ERROR with an empty arg.
                    if(m_LoginEnum != LoginMode.ENUM_NOCALLLUA_POPMSG)
                    {
                        handleResult(GoogleServiceConst.GP_LOGIN, GoogleServiceConst.GP_ERROR_OTHER_ERROR, "");//其他错误
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Implemented in native code; GoogleGameSupport also routes its results here.
     */
    public static native void handleGooglePlayResult(String action, int error, String arg);
    /**
     * Logs, then posts the call to the GL thread, so native code receives results there whichever
     * thread reported them.
     */
    public static void handleResult(final String action, final int error, final String arg) {
        DebugUtil.LogDebug(TAG, "action == " + action + " error="+error + " arg == "+ arg + " m_LoginEnum == "+ getInstance().m_LoginEnum);
        CommonUtils.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GooglePlusClient.handleGooglePlayResult(action, error, arg);
            }
        });
    }

    /**
     * arg is the LoginMode ordinal passed on to login.
     */
    public static void SigninGooglePlusJNI(final int arg)
    {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlusClient.getInstance().login(arg);
            }
        });
    }

    public static void SignoutGooglePlusJNI() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlusClient.getInstance().logout();
            }
        });
    }

    /**
     * Called from native code with no thread hop; it returns the flag as last written.
     */
    public static boolean GetIsLoginedJNI() {
        return GooglePlusClient.getInstance().m_bIsLogined;
    }

    /**
     * Empty until the first successful profile read.
     */
    public static String GetUserToken()
    {
        return GooglePlusClient.getInstance().userToken;
    }
}
