/*
 * Calls the Adjust and push bridges statically, as the native side would, after the game activity
 * has started. It checks their effects through the shadow log and the shadow alarm manager.
 */
package org.cocos2dx.tool;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import java.util.Calendar;

import org.cocos2dx.PocketHeros.AppHarness;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdevex.adjust.adjustapi;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Adjust events, push registration and local notifications through adjustapi and XgPushApi, called as the native side calls them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAdjustTest {
    @Before
    public void startGame() {
        AppHarness.startGame();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adjustTracksEvents() {
        adjustapi.trackEvent("abc123");
        adjustapi.trackRevenueEvent("rev456", 99.5, "EUR");
        // A revenue event logs its amount and token, with the currency as a parameter.
        assertEquals(asList("event abc123", "revenue 99.5 event rev456 {currency=EUR}"), AppHarness.logs("Adjust"));
    }

    @Test
    public void pushRegistersAndTags() {
        XgPushApi.regPush();
        idle();
        XgPushApi.setAccount("player-7");
        idle();
        XgPushApi.setTag("vip");
        XgPushApi.setTag("eu");
        XgPushApi.delTag("vip");
        XgPushApi.unregPush();
        idle();
        // setAccount shows as an unregister followed by a fresh register carrying the account.
        // Tags accumulate as a set listed in sorted order, so adding eu after vip prints [eu,
        // vip].
        assertEquals(asList("registered com.eu.mw account=null", "unregistered com.eu.mw",
                "registered com.eu.mw account=player-7", "tags [vip]", "tags [eu, vip]", "tags [eu]",
                "unregistered com.eu.mw"), AppHarness.logs("XGPushManager"));
    }

    /**
     * The given seconds from now, truncated to the start of that minute.
     */
    private static long minuteAfter(int seconds) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, seconds);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    @Test
    public void localNotificationsAreScheduledAndCleared() {
        // Bounds taken before and after the call cover a minute boundary passing meanwhile. At
        // 10:15:59.9, earliest is 11:15:00; if the call runs at 10:16:00.1, the alarm may be set
        // for 11:16:00.
        long earliest = minuteAfter(3600);
        XgPushApi.localNotification(3600, "Energy is full", 1);
        idle();
        long latest = minuteAfter(3600);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHarness.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime == earliest || alarm.triggerAtTime == latest);
        // The notification text travels as the content extra of the alarm's pending intent.
        assertEquals("Energy is full", shadowOf(alarm.operation).getSavedIntent().getStringExtra("content"));

        XgPushApi.clearLocalNotifications();
        idle();
        // After clearing, no alarm remains scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
