/*
 * Stand-in for Google Play services' GoogleApiClient (the sign-in service is not rebuilt).
 * connect() signs in the Google account (type com.google) that AccountManager holds, and answers
 * on the UI thread. With Play services missing, or no account, it fails; the latter with an
 * intent that asks the player for an account, as it does once after clearDefaultAccount.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";
    public static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        /**
         * This stub never calls onConnectionSuspended; the real client does when its link to Play
         * services drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<String> mApis = new ArrayList<String>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            mApis.add(api.toString());
            return this;
        }

        public Builder addScope(Scope scope) {
            mApis.add(scope.toString());
            return this;
        }

        /**
         * A client with no API added is accepted here, where the real Builder throws
         * IllegalArgumentException; the added APIs and scopes are only logged, never checked.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Account mAccount = null;
    private boolean mConnecting = false;
    private boolean mAskForAccount = false;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
        Log.i(TAG, "built for " + builder.mApis);
    }

    public void connect() {
        if (mConnecting || mAccount != null) {
            return;
        }
        mConnecting = true;
        mHandler.post(() -> {
            if (!mConnecting) {
                return;
            }
            mConnecting = false;
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
            if (status != ConnectionResult.SUCCESS) {
                fail(new ConnectionResult(status, null));
            } else if (accounts.length == 0 || mAskForAccount) {
                // The player picks the account on the screen that the failure's intent opens.
                mAskForAccount = false;
                Intent chooseAccount = AccountManager.newChooseAccountIntent(null, null, new String[] {ACCOUNT_TYPE},
                        false, null, null, null, null);
                fail(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooseAccount));
            } else {
                mAccount = accounts[0];
                Log.i(TAG, "signed in " + mAccount.name);
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    private void fail(ConnectionResult result) {
        Log.i(TAG, "connection failed: " + result);
        for (OnConnectionFailedListener listener : mFailedListeners) {
            listener.onConnectionFailed(result);
        }
    }

    public void disconnect() {
        mConnecting = false;
        mAccount = null;
    }

    /**
     * Plus.AccountApi.clearDefaultAccount: the next connect asks for an account.
     */
    public void clearDefaultAccount() {
        requireAccount();
        mAskForAccount = true;
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * The signed-in account; the Games and Plus calls need one.
     */
    public Account requireAccount() {
        if (mAccount == null) {
            throw new SecurityException("GoogleApiClient is not connected");
        }
        return mAccount;
    }
}
