/*
 * Builds and posts one system notification with caller-given text; tapping it opens
 * AndroidLauncher. The caller supplies the notification ID, and posting again with the same ID
 * replaces the earlier notification instead of adding one. Any failure while building or posting
 * is logged and swallowed, so show never throws.
 */
package com.quatera.moo.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.AndroidLogger;
import com.quatera.moo.R;

public class MooNotification {
    private final int REQUEST_CODE = 9999;
    private Context ctx;
    private String text;
    private int id;

    public MooNotification(Context ctx, String text, int id) {
        this.ctx = ctx;
        this.text = text;
        this.id = id;
    }

    public void show() {
        AndroidLogger.log("notification show:" + text);
        try {
            Intent appIntent = new Intent(ctx, AndroidLauncher.class);
            // The request code and intent are the same on every call, so all notifications share
            // one PendingIntent that relaunches the app.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, REQUEST_CODE, appIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
            // The shown timestamp is the moment show is called, not the time the item was
            // scheduled for.
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.icon_small);
            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon));
            builder.setTicker(text);
            builder.setContentTitle("MOOMIN");
            builder.setContentText(text);
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, notification);
        } catch (Throwable t) {
            AndroidLogger.log("MooNotification#show error:" + t.getMessage(), t);
        }
    }
}
