/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service). Who signs in is the device's
 * account of type com.facebook.auth.login: its name is the user's name, its user data "id" and
 * "username" the rest, its auth token (of that type) the access token. No account: the open fails.
 * A session's callback hears the results of opening, of new permissions and of closing. */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static Session activeSession = null;

    private final Context context;
    private SessionState state = SessionState.CREATED;
    private StatusCallback callback = null;
    private Account account = null;
    private String accessToken = null;
    private final List<String> permissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class OpenRequest {
        private List<String> permissions = Collections.emptyList();
        private StatusCallback callback = null;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }
    }

    private Session(Context context) {
        this.context = context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored here, while the SDK without login UI opens only from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, Collections.<String>emptyList(), callback);
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        return session;
    }

    /**
     * The callback runs within this call and no login activity starts, unlike the SDK, whose open
     * goes through its login UI and the activity result.
     */
    public void openForRead(OpenRequest request) {
        callback = request.callback;
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account on this device"));
            return;
        }
        account = accounts[0];
        accessToken = manager.peekAuthToken(account, ACCOUNT_TYPE);
        permissions.add("public_profile");
        addPermissions(request.permissions);
        changeState(SessionState.OPENED, null);
    }

    /**
     * Permissions are granted at once, without the SDK's permission dialog and activity result.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions need an open session");
        }
        addPermissions(request.permissions);
        changeState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public void closeAndClearTokenInformation() {
        account = null;
        accessToken = null;
        permissions.clear();
        if (!state.isClosed()) {
            changeState(SessionState.CLOSED, null);
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    GraphUser getUser() {
        if (!isOpened()) {
            return null;
        }
        final AccountManager manager = AccountManager.get(context);
        final Account user = account;
        return new GraphUser() {
            public String getId() {
                return manager.getUserData(user, "id");
            }

            public String getName() {
                return user.name;
            }

            public String getUsername() {
                return manager.getUserData(user, "username");
            }
        };
    }

    private void addPermissions(List<String> asked) {
        for (String permission : asked) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }
}
