/* Stand-in for the cocos2d-x engine's Cocos2dxHelper: the external storage root. */
package org.cocos2dx.lib;

import android.os.Environment;

public class Cocos2dxHelper {
    public static String getExternStorgePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
