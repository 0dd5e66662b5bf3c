/*
 * One test that walks the app the way the launcher would. It follows each activity the app starts
 * until one screen stays unchanged for five seconds without starting another. Screens are read by
 * a recursive walk of the view tree, and logcat goes straight to standard output. At the end it
 * reports whether the process was killed, and gives a size and SHA-256 for each file left in the
 * files folder.
 */
package org.cocos2dx.PocketHeros;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start (mvn test -Dtest=AppLauncher): plays the host's part only. It starts the manifest's
 * launcher activity, lets the clock run, starts each activity that the app asks for in turn, and
 * prints each screen's visible text as it changes, with the logcat as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Wall-clock time for which a screen's text must stay the same, with no new activity started,
     * before the walk stops.
     */
    private static final long QUIET_MS = 5000;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            System.out.println("== screen " + intent.getComponent().getClassName());
            Activity screen = AppHarness.start(intent);
            // Cleared so that the inner loop runs until this screen starts another activity or
            // goes quiet.
            intent = null;
            String shown = null;
            long quietSince = System.currentTimeMillis();
            while (intent == null && System.currentTimeMillis() - quietSince < QUIET_MS) {
                // Each pass moves the looper's clock by 100 ms, so delayed posts such as a splash
                // timer fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                String text = visibleText(screen.getWindow().getDecorView());
                if (!text.equals(shown)) {
                    System.out.println("   shows: " + ((shown = text).isEmpty() ? "(no text)" : text));
                    // Any change of text restarts the quiet window.
                    quietSince = System.currentTimeMillis();
                }
                intent = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(20);
            }
        }
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("== the app ended its process");
        }
        for (File file : app.getFilesDir().listFiles()) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
            // %064x pads the digest's hex to 64 digits, so leading zero bytes still print.
            System.out.printf("== data: %s %d bytes sha256 %064x%n", file, file.length(), new java.math.BigInteger(1, digest));
        }
    }

    private static String visibleText(View view) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = "";
        // Empty text views add nothing; progress bars show as value over max.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = "[" + ((TextView) view).getText() + "] ";
        } else if (view instanceof ProgressBar) {
            text = "[bar " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + "] ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += visibleText(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }
}
