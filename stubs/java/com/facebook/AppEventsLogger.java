/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service): app events go to logcat. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        // Sends nothing to Facebook, unlike the SDK.
        Log.i("AppEventsLogger", "activateApp " + applicationId + " " + context.getPackageName());
    }
}
