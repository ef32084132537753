/*
 * Connects the game's notification interface to the Android alarm and preference code. register
 * computes the schedule from game data and the time zone. Then, on the UI thread, it saves the
 * schedule, marks now as the last check and starts the repeating alarm. stop cancels the alarm,
 * wipes the saved state and removes all shown notifications.
 */
package com.quatera.moo.notification;

import android.content.Context;

import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.NotificationManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.LocalNotificationLogic;

import java.util.List;

public class NotificationManagerImpl implements NotificationManager {
    private final Context context;
    private final RootStage rootStage;

    public NotificationManagerImpl(final Context context, RootStage rootStage) {
        this.context = context;
        this.rootStage = rootStage;
    }

    @Override
    public void register() {
        // Built before the hand-off, so the runnable uses the schedule as it stood at this call.
        final List<LocalNotificationLogic.NotificationData> items = LocalNotificationLogic.getNotificationDataList(rootStage.gameData, rootStage.environment.getTimeZone());
        rootStage.environment.runUiThread(new Runnable() {
            public void run() {
                try {
                    NotificationServiceManager.putNotificationData(context, items);
                    // Resetting the last time to now means schedule items earlier than
                    // registration are never shown.
                    NotificationServiceManager.putTime(context, System.currentTimeMillis());
                    NotificationServiceManager.startRepeatService(context);
                } catch (Exception ex) {
                    Logger.debug("Failed to setup notification", ex);
                }
            }
        });
    }

    @Override
    public void stop() {
        rootStage.environment.runUiThread(new Runnable() {
            public void run() {
                NotificationServiceManager.stopRepeatService(context);
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        });
    }
}
