/* Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity that remembers the running one
 * and shows the (stand-in) GL view; no renderer. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // This is a plain black view, with no GL renderer or native engine started, unlike
        // cocos2d-x.
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
