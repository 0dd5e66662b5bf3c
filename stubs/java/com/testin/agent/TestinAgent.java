/* Stand-in for the Testin crash reporting agent: writes the call to logcat. */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
    /**
     * This only logs, and no crash data is sent.
     */
    public static void onStop(Context context) {
        Log.i("TestinAgent", "onStop " + context.getClass().getSimpleName());
    }
}
