/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service): the "me" request answers on
 * the main looper with the session's signed-in user, or null when the session isn't open. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The Response here can never hold an error, unlike the SDK's, whose getError
                // reports a failed call.
                callback.onCompleted(session.getUser(), new Response());
            }
        });
    }
}
