/* Stand-in for the Adjust SDK 3.x (an ad attribution service): each call is written to logcat with its values. */
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void onResume(Activity activity) {
        // Only logs; the Adjust SDK would also report the session to its servers.
        Log.i(TAG, "session resumed: " + activity.getClass().getSimpleName());
    }

    public static void onPause() {
        Log.i(TAG, "session paused");
    }

    public static void trackEvent(String eventToken) {
        Log.i(TAG, "event " + eventToken);
    }

    public static void trackRevenue(double amountInCents, String eventToken, Map<String, String> parameters) {
        Log.i(TAG, "revenue " + amountInCents + " event " + eventToken + " " + parameters);
    }
}
