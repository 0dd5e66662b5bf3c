/*
 * Robolectric helpers that stand in for the device and for the game's native code. They start
 * activities as the system would and seed the shadow account and package managers. They also drive
 * the main looper and the game's GL thread so that posted work runs before assertions. The native
 * side's callbacks are read back from the shadow log under the tag native, so tests can check them
 * as an ordered list of strings.
 */
package org.cocos2dx.PocketHeros;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Plays the device's and the game's native side's parts for the tests. */
public final class AppHarness {
    private AppHarness() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the game screen as the data check or the splash does. */
    public static PocketHeros startGame() {
        // setup runs create, start and resume, so the game's bridges are joined by the time this
        // returns.
        return Robolectric.buildActivity(PocketHeros.class).setup().get();
    }

    /** Starts the activity that {@code intent} names, as the device does. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; its class name is loaded and cast,
        // unchecked, to an activity type.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for last. */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the recorded intent, so the next call sees a later one
        // or null.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** A device account with an auth token and user data given as key, value, key, value... */
    public static Account addAccount(String type, String name, String tokenType, String token, String... userData) {
        Account account = new Account(name, type);
        AccountManager manager = AccountManager.get(app());
        // The account is added to the shadow manager before its token and user data are attached.
        shadowOf(manager).addAccount(account);
        if (token != null) {
            manager.setAuthToken(account, tokenType, token);
        }
        // userData is read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < userData.length; i += 2) {
            manager.setUserData(account, userData[i], userData[i + 1]);
        }
        return account;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until {@code condition} holds; fails after 10 s. */
    public static void runUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle, so a condition that already holds returns
        // without running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets what was posted to the main looper and queued on the GL thread run. */
    public static void settle() throws InterruptedException {
        // Three rounds let work pass between the main looper and the GL thread and back. Each
        // round waits at most 5 s for the GL queue to reach the marker, and carries on without
        // failing if it doesn't.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
            final CountDownLatch done = new CountDownLatch(1);
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /** The native side's callbacks so far, in order. */
    public static List<String> nativeCalls() {
        return logs("native");
    }

    /** The messages written under {@code tag}, in order. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
