/*
 * Stand-in for Google+ sign-in (not rebuilt): the person is the signed-in Google account.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final class AccountApi {
        public static void clearDefaultAccount(GoogleApiClient client) {
            Log.i("Plus", "clearDefaultAccount " + client.requireAccount().name);
            client.clearDefaultAccount();
        }
    }

    public static final class PeopleApi {
        public static Person getCurrentPerson(GoogleApiClient client) {
            return new Person(client.requireAccount());
        }
    }

    /**
     * The account's name is the person's id; the part before '@' is the display name.
     */
    public static final class Person {
        private final Account mAccount;

        Person(Account account) {
            mAccount = account;
        }

        public String getId() {
            return mAccount.name;
        }

        public String getDisplayName() {
            int at = mAccount.name.indexOf('@');
            return at < 0 ? mAccount.name : mAccount.name.substring(0, at);
        }
    }
}
