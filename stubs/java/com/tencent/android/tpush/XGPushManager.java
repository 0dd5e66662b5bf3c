/* Stand-in for the XG push service's client: keeps this device's registration, account and tags,
 * writing each change to logcat; local notifications are AlarmManager alarms carrying their content. */
package com.tencent.android.tpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class XGPushManager {
    public static final String ACTION_LOCAL_NOTIFICATION = "com.tencent.android.tpush.LOCAL_NOTIFICATION";
    private static final String TAG = "XGPushManager";
    private static boolean registered = false;
    private static String account = null;
    private static final Set<String> tags = new TreeSet<String>();
    private static final List<PendingIntent> notifications = new ArrayList<PendingIntent>();

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    public static void registerPush(Context context, String account) {
        // This only sets fields and logs, and nothing is sent to a push server, unlike XG, which
        // registers remotely.
        registered = true;
        XGPushManager.account = account;
        Log.i(TAG, "registered " + context.getPackageName() + " account=" + account);
    }

    public static void unregisterPush(Context context) {
        registered = false;
        account = null;
        Log.i(TAG, "unregistered " + context.getPackageName());
    }

    public static void setTag(Context context, String tag) {
        // Tags stay in this process and reach no server.
        tags.add(tag);
        Log.i(TAG, "tags " + tags);
    }

    public static void deleteTag(Context context, String tag) {
        tags.remove(tag);
        Log.i(TAG, "tags " + tags);
    }

    public static long addLocalNotification(Context context, XGLocalMessage msg) {
        long when;
        try {
            when = new SimpleDateFormat("yyyyMMdd H m", Locale.US)
                    .parse(msg.getDate() + " " + msg.getHour() + " " + msg.getMin()).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "bad notification time", e);
            return -1;
        }
        Intent intent = new Intent(ACTION_LOCAL_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra("content", msg.getContent());
        PendingIntent operation = PendingIntent.getBroadcast(context, notifications.size(), intent,
                PendingIntent.FLAG_IMMUTABLE);
        notifications.add(operation);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, when, operation);
        Log.i(TAG, "local notification at " + when + ": " + msg.getContent());
        return when;
    }

    public static void clearLocalNotifications(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (PendingIntent operation : notifications) {
            alarms.cancel(operation);
        }
        notifications.clear();
        Log.i(TAG, "local notifications cleared");
    }
}
