/*
 * Keeps one Context in a static field, replaced by each setContext call.
 */
package org.cocos2dx.tool;

import android.content.Context;

public class ApplicationUtil {
    private static Context m_context = null;

    public static void setContext(Context context) {
        m_context = context;
    }
}
