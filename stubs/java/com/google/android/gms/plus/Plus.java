/* Stand-in for Google Play services' Plus API (a sign-in service): the account and the person are
 * the client's device account; the person's id, nickname, url and gender are its user data. */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    public static class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return connectedAccount(client).name;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            // This only logs, so the next connect() takes the same first device account, unlike
            // Plus, which forgets the chosen account.
            Log.i("Plus", "default account cleared: " + connectedAccount(client).name);
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            final Account account = client.getConnectedAccount();
            if (account == null) {
                return null;
            }
            final AccountManager manager = AccountManager.get(client.getContext());
            return new Person() {
                public String getId() {
                    return manager.getUserData(account, "id");
                }

                public String getNickname() {
                    return manager.getUserData(account, "nickname");
                }

                public String getUrl() {
                    return manager.getUserData(account, "url");
                }

                public int getGender() {
                    // This throws NumberFormatException when the gender user data is missing or
                    // not a number.
                    return Integer.parseInt(manager.getUserData(account, "gender"));
                }
            };
        }
    }

    private static Account connectedAccount(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getConnectedAccount();
    }
}
