/*
 * Manages its own GoogleApiClient with Plus and Games APIs, following the Activity lifecycle.
 * onCreate builds it only when Play services is available, onStart connects, onStop disconnects
 * and purge drops it. The client and canConnect are static, so every instance shares them. A
 * connection failure that has a sign-in resolution opens the sign-in screen under request code
 * 9001, and onActivityResult then decides whether to connect again. Unlike GooglePlusClient, it
 * reports nothing to native code; outcomes are only logged.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.minelor.engine.utils.system.DebugUtil;

public class GoogleInterface implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static String TAG = "GoogleInterface";
    private Activity activity = null;
    public static GoogleInterface gClient = null;
    /**
     * Static, so purge or a later onCreate replaces the client for every caller.
     */
    private static GoogleApiClient mGoogleApiClient = null;

    /**
     * canConnect gates automatic connect. It is set when Play services is available at onCreate
     * and when the sign-in screen returns OK, and it is cleared when a sign-in resolution starts
     * or the sign-in screen returns non-OK.
     */
    private static boolean canConnect = false;
    /**
     * Holds the same value, 9001, as GoogleServiceConst.GOGGLE_PLUS_RC_SIGN_IN, which
     * GooglePlusClient matches in its own onActivityResult.
     */
    public final static int GOGGLE_PLUS_RC_SIGN_IN = 9001;

    public  static GoogleInterface getInstance(){
        if(gClient == null){
            gClient = new GoogleInterface();
        }
        return gClient;
    }

    public Activity getActivity()
    {
        return this.activity;
    }
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Connects only when a client exists, canConnect is set and the client is not yet connected;
     * otherwise it does nothing and logs nothing.
     */
    private void login(){
        if(mGoogleApiClient != null && canConnect && !mGoogleApiClient.isConnected()) {
            DebugUtil.LogDebug(TAG, "start connect to GoogleApiClient");
            mGoogleApiClient.connect();
        }
    }

    /**
     * When Play services reports anything but SUCCESS, no client is built and canConnect keeps its
     * value, so onStart and login do nothing.
     */
    public void onCreate(Activity activity){
        //获得当前的Activity
        setActivity(activity);
        //判断google play service是否可用
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if(statusCode == ConnectionResult.SUCCESS)
        {
            canConnect = true;
            mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();

        }
    }
    public void onResume(Activity activity){
    }
    public void onStart(Activity activity){
        //开始登录
        login();
    }
    public void onPause(Activity activity){

    }
    public void onStop(Activity activity){
        // Disconnects when the Activity stops; onStart reconnects only if canConnect is still set.
        if(mGoogleApiClient!=null&&mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }
    }
    /**
     * After purge, methods that check for a null client do nothing until onCreate builds a new
     * one.
     */
    public void purge(Activity activity){
        mGoogleApiClient = null;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        DebugUtil.LogDebug(TAG, "onActivityResult requestCode(" + requestCode + ") resultCode(" + resultCode + ") data:" + data);
        // A non-OK result leaves canConnect false, so later onStart calls do not connect until
        // onCreate runs again. OK connects at once, as onStart has already run.
        if(requestCode == GOGGLE_PLUS_RC_SIGN_IN){
            if(resultCode != Activity.RESULT_OK){
                canConnect = false;
            }else{
                canConnect = true;
                login();
            }
        }

    }
    /**
     * Unlike GoogleGameSupport, a SecurityException here only disconnects; no result is reported.
     */
    public void unlockAchievement(String achievement){
        DebugUtil.LogDebug(TAG, "phy unlockAchievements: " + achievement);
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            try
            {
                Games.Achievements.unlock(mGoogleApiClient, achievement);
            }
            catch (SecurityException e) {
                DebugUtil.LogDebug(TAG, "phy unlockAchievements exception:");
                mGoogleApiClient.disconnect();
            }  catch (Exception e) {
                DebugUtil.LogDebug(TAG, "phy unlockAchievements exception ingnore:");
            }
        }
    }
    /**
     * Only logs; nothing is fetched after connecting.
     */
    @Override
    public void onConnected(Bundle bundle){
        System.out.println("onConnectedonConnectedonConnected1");
        DebugUtil.LogDebug(TAG, "onConnected:" + bundle);
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){
        if(connectionResult.hasResolution()){
            try {
                DebugUtil.LogDebug(TAG, "connectionResult startResolutionForResult errorCode=" + connectionResult.getErrorCode());
                // SIGN_IN_REQUIRED and RESOLUTION_REQUIRED open the sign-in screen; other
                // resolvable errors are only logged. canConnect is cleared so onStart does not
                // reconnect while that screen is up.
                if(connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED
                        || connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED){
                    connectionResult.startResolutionForResult(getActivity(),GOGGLE_PLUS_RC_SIGN_IN);
                    canConnect = false;
                }
            } catch (IntentSender.SendIntentException e){
                DebugUtil.LogException(TAG, e);
                DebugUtil.LogDebug(TAG, "startResolutionForResult SendIntentException:" + e.getMessage());
                // startResolutionForResult threw before canConnect could be cleared, so the flag
                // keeps its value and a new connect is tried at once.
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Only logs; no reconnect is requested here.
     */
    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("onConnectedonConnectedonConnected222");
        DebugUtil.LogDebug(TAG, "onConnectionSuspended!!!!");

    }
}
