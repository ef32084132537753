/*
 * Static helpers that drive local notifications through a repeating alarm that starts MooService
 * and a private preference file. That file stores the schedule as JSON and the time of the last
 * check. startRepeatService and stopRepeatService add and remove the alarm, putNotificationData
 * and getNotificationData write and read the schedule, and getLastTime and putTime keep the window
 * start that MooService reads and advances. Errors inside the read and write blocks are logged and
 * replaced by defaults or a skipped write.
 */
package com.quatera.moo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quatera.moo.AndroidLogger;
import com.quatera.moo.logic.LocalNotificationLogic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationServiceManager {
    private NotificationServiceManager() {
    }

    public static void startRepeatService(Context ctx) {
        AndroidLogger.log("start alarm");
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            long now = System.currentTimeMillis();
            Intent intent = createStartServiceIntent(ctx);
            // Request code 0 and an equal intent give the same PendingIntent each time. A repeat
            // call therefore replaces the existing alarm rather than adding a second one, and
            // stopRepeatService can cancel it.
            PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC uses wall-clock time and does not wake the device. The first run comes one
            // INTERVAL (five minutes) from now, then one every INTERVAL after.
            am.setRepeating(AlarmManager.RTC, now + NotificationConstants.INTERVAL, NotificationConstants.INTERVAL, pi);
        } catch (Throwable t) {
            AndroidLogger.log("start alarm error: " + t.getMessage(), t);
        }
    }

    private static Intent createStartServiceIntent(Context ctx) {
        // Besides building the intent, this starts MooService at once, so startRepeatService also
        // triggers an immediate check before the first alarm.
        Intent intent = new Intent(ctx, MooService.class);
        intent.putExtra("type", "start");
        ctx.startService(intent);
        return intent;
    }

    public static void stopRepeatService(Context ctx) {
        AndroidLogger.log("stop alarm");
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            Intent intent = createStartServiceIntent(ctx);
            PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling matches on the PendingIntent. Afterwards the whole preference file,
            // schedule and last time alike, is cleared.
            am.cancel(pi);
            clearPreference(ctx);
        } catch (Throwable t) {
            AndroidLogger.log("stop alarm error: " + t.getMessage(), t);
        }
    }

    private static void clearPreference(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        // commit writes synchronously, so the cleared state is stored when this returns.
        edit.commit();
    }

    public static long getLastTime(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Zero when no time was saved, which makes every past schedule item due on the next check.
        long time = 0;
        try {
            time = sharedPreferences.getLong(NotificationConstants.PREFERENCE_TIME_KEY, 0);
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#getLastTime error: " + e.getMessage());
        }
        return time;
    }

    public static void putTime(Context ctx, long time) {
        SharedPreferences pref = ctx.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor edit = pref.edit();
            edit.putLong(NotificationConstants.PREFERENCE_TIME_KEY, time);
            edit.commit();
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#putTime error: " + e.getMessage());
        }
    }

    public static List<LocalNotificationLogic.NotificationData> getNotificationData(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        List<LocalNotificationLogic.NotificationData> list;
        try {
            // A missing schedule reads as an empty array, giving an empty list.
            String data = sharedPreferences.getString(NotificationConstants.PREFERENCE_DATA_KEY, "[]");
            AndroidLogger.log("Load notification array:" + data);
            JSONArray jsonArray = new JSONArray(data);

            int length = jsonArray.length();
            list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                LocalNotificationLogic.NotificationData datum = new LocalNotificationLogic.NotificationData();
                // Each element must have a numeric time and a string text. One bad element makes
                // the catch block discard the whole list and return an empty one.
                datum.time = json.getLong("time");
                datum.text = json.getString("text");
                list.add(datum);
            }
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#getNotificationData error: " + e.getMessage());
            list = new ArrayList<>();
        }
        return list;
    }

    public static void putNotificationData(Context ctx, List<LocalNotificationLogic.NotificationData> items) {
        SharedPreferences pref = ctx.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray();
            for (LocalNotificationLogic.NotificationData item : items) {
                JSONObject jsonObject = new JSONObject();
                // Stored as [{"time": millis, "text": ...}], the layout getNotificationData parses
                // back.
                jsonObject.put("time", item.time);
                jsonObject.put("text", item.text);
                jsonArray.put(jsonObject);
            }
            AndroidLogger.log("Put notification array:" + jsonArray.toString());
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(NotificationConstants.PREFERENCE_DATA_KEY, jsonArray.toString());
            edit.commit();
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#putNotificationData error: " + e.getMessage());
        }
    }
}
