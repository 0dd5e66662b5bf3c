/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service): keeps the pending native dialog
 * call and hands the matching activity result (request code and call id) to its callback. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private FacebookDialog.PendingCall pendingCall = null;

    /**
     * The callback is ignored and the lifecycle methods are empty, unlike the SDK's, which tie
     * them to the active session.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    /**
     * The SDK's helper also forwards results to the active session; this stub doesn't.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || requestCode != call.getRequestCode()
                || data != null && !call.getCallId().equals(data.getStringExtra(FacebookDialog.EXTRA_CALL_ID))) {
            return;
        }
        pendingCall = null;
        Bundle result = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        String error = result.getString(FacebookDialog.EXTRA_ERROR);
        if (error != null) {
            callback.onError(call, new FacebookException(error), result);
        } else {
            callback.onComplete(call, result);
        }
    }
}
