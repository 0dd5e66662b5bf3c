/*
 * Static helpers that report on the install: package name, version code, data folder, download
 * URL, and whether the resource package still has to be prepared. All of them read the activity
 * stored by setActivity, so it must be set first; otherwise each call throws a
 * NullPointerException. needCopyData chooses between ready data, a copy or download, and too
 * little space. It sizes the need by the OBB when one is present and by the packaged asset
 * otherwise.
 */
package org.cocos2dx.tool;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.eu.mw.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidClientTool {
    static final String RESOURCE_PACKAGE = "Resource.ccp";
    private static Activity m_activity = null;

    public static void setActivity(Activity activity) {
        m_activity = activity;
    }

    public static String getPackageName() {
        return m_activity.getPackageName();
    }

    public static long getVerCode() {
        try {
            // -1 stands for a package that the package manager does not know.
            return getVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private static int getVersionCode() throws PackageManager.NameNotFoundException {
        return m_activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    }

    /** The folder that holds the game's data; it exists once asked for. */
    public static String getFinalDataPath() {
        return m_activity.getFilesDir().getAbsolutePath();
    }

    public static String getDownloadUrl() {
        return m_activity.getString(R.string.download_url);
    }

    /**
     * @return 0 when the data is in place, 1 when it must be copied or downloaded, -1 when the data
     * folder has less free space than the resource package needs
     */
    public static int needCopyData() throws PackageManager.NameNotFoundException {
        File dataDir = new File(getFinalDataPath());
        boolean written = PreferenceManager.getDefaultSharedPreferences(m_activity).getBoolean("WriteSuccessful", false);
        // Both the success flag and the file are required; a flag without the file still counts as
        // needing data.
        if (written && new File(dataDir, RESOURCE_PACKAGE).exists()) {
            return 0;
        }
        // The OBB is looked for as main.<versionCode>.<package>.obb under Android/obb/<package> on
        // external storage; version 1 of com.eu.mw gives main.1.com.eu.mw.obb.
        File obb = new File(Cocos2dxHelper.getExternStorgePath() + "/Android/obb/" + getPackageName() + "/main."
                + getVersionCode() + "." + getPackageName() + ".obb");
        // The OBB length takes precedence; the asset size is used only when no OBB file exists.
        long needed = obb.exists() ? obb.length() : getAssetSize();
        return dataDir.getUsableSpace() < needed ? -1 : 1;
    }

    private static long getAssetSize() {
        try {
            InputStream in = m_activity.getAssets().open(RESOURCE_PACKAGE);
            try {
                return in.available();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing asset counts as 0 bytes needed, so needCopyData then answers 1 whatever
            // the free space.
            return 0;
        }
    }
}
