/* Stand-in for Google Play services (a sign-in service): the token for a scope is the device
 * account's auth token of that type; without one the user is asked to grant it. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * There is no main-thread check here, while Play services' getToken throws
     * IllegalStateException on the main thread.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        String token = manager.peekAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
        if (token == null) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.GRANT_TOKEN")
                    .putExtra("accountName", accountName).putExtra("scope", scope));
        }
        return token;
    }
}
