/*
 * Stand-in for TalkingData's game account (the SDK is not served): it logs what it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    /**
     * Only three constants here, while TalkingData's AccountType also has REGISTERED, QQ and TYPE2
     * to TYPE9, among others.
     */
    public enum AccountType {
        ANONYMOUS,
        TYPE1,
        TYPE10
    }

    private final String mAccountId;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "setAccount(" + accountId + ")");
        return new TDGAAccount(accountId);
    }

    private void log(String call) {
        Log.i(TalkingDataGA.TAG, "account " + mAccountId + " " + call);
    }

    public void setAccountType(AccountType type) {
        log("setAccountType(" + type + ")");
    }

    public void setAccountName(String name) {
        log("setAccountName(" + name + ")");
    }

    public void setLevel(int level) {
        log("setLevel(" + level + ")");
    }

    public void setGameServer(String server) {
        log("setGameServer(" + server + ")");
    }
}
