/*
 * Tests the splash's routing after its two-second delay. It goes to the data check when data is
 * needed, and to the game when both the flag and the file exist. When free space is short of the
 * OBB size, it ends the process instead. Each test also checks, through their logs, that pausing
 * and stopping the splash reach Adjust and TestinAgent.
 */
package org.cocos2dx.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.cocos2dx.PocketHeros.AppHarness;
import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.tool.dataCheckingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The splash routes by needCopyData's answer after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private welcomeActivity splash() {
        ActivityController<welcomeActivity> controller = Robolectric.buildActivity(welcomeActivity.class).setup();
        // Runs the delayed routing before the splash is paused and stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().stop();
        assertTrue(AppHarness.logs("Adjust").contains("session paused"));
        assertTrue(AppHarness.logs("TestinAgent").contains("onStop welcomeActivity"));
        return controller.get();
    }

    @Test
    public void missingDataOpensTheDataCheck() {
        welcomeActivity activity = splash();
        assertEquals(dataCheckingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void writtenDataOpensTheGame() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit().putBoolean("WriteSuccessful", true).commit();
        // An empty file is enough, since only the existence of Resource.ccp is checked.
        new FileOutputStream(new File(AppHarness.app().getFilesDir(), "Resource.ccp")).close();
        welcomeActivity activity = splash();
        assertEquals(PocketHeros.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writtenFlagWithoutTheFileStillCopies() throws Exception {
        // Only the flag is set; with no file present, the splash must still route to the data
        // check.
        PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit().putBoolean("WriteSuccessful", true).commit();
        assertEquals(dataCheckingActivity.class.getName(),
                shadowOf(splash()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooLittleSpaceForTheObbEndsTheProcess() throws Exception {
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.eu.mw");
        obbDir.mkdirs();
        RandomAccessFile obb = new RandomAccessFile(new File(obbDir, "main.1.com.eu.mw.obb"), "rw");
        // The length is the usable space plus 1 GiB, so the need exceeds the free space and
        // needCopyData answers -1.
        obb.setLength(AppHarness.app().getFilesDir().getUsableSpace() + (1L << 30)); // sparse: takes no disk
        obb.close();
        welcomeActivity activity = splash();
        // The splash ends its process rather than starting any activity.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(shadowOf(activity).peekNextStartedActivity() != null);
    }
}
