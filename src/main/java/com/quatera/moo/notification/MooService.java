/*
 * Runs on each alarm tick and posts at most one local notification that fell due since the
 * previous run. It reads the saved last-run time and the saved schedule, picks a due item, shows
 * it, then saves the current time as the start of the next window.
 */
package com.quatera.moo.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.multidex.MultiDex;

import com.quatera.moo.AndroidLogger;
import com.quatera.moo.logic.LocalNotificationLogic;

import java.util.List;

public class MooService extends Service {


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AndroidLogger.log("onStartCommand : MooService");
        try {
            long now = System.currentTimeMillis();
            long lastTime = NotificationServiceManager.getLastTime(this);
            List<LocalNotificationLogic.NotificationData> datas = NotificationServiceManager.getNotificationData(this);

            LocalNotificationLogic.NotificationData target = null;
            for (LocalNotificationLogic.NotificationData nd : datas) {
                // The window is half-open, [lastTime, now). With lastTime 1000 and now 1300, items
                // at 1100 and 1250 both match, and the one later in the list wins. An item at
                // exactly 1300 waits for the next run.
                if (lastTime <= nd.time && nd.time < now) {
                    target = nd;
                }
            }
            if (target != null) {
                new MooNotification(this, target.text, NotificationConstants.LOCAL_NOTIFICATION_ID).show();
            }

            NotificationServiceManager.putTime(this, now);
        } catch (Exception ex) {
            AndroidLogger.log("MooService#onStartCommand error " + ex.getMessage());
        }
        return START_NOT_STICKY;
    }
}
