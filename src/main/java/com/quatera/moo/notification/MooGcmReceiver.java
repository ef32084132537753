/*
 * Turns each incoming push message with a non-null bundle into a system notification, taking the
 * text from the bundle's "default" entry, or using empty text when that entry is absent.
 */
package com.quatera.moo.notification;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.quatera.moo.AndroidLogger;

public class MooGcmReceiver extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data != null) {
            try {
                String message = data.getString("default");
                if (message == null) {
                    message = "";
                }
                // A fixed ID means each new push replaces the previous one on screen.
                new MooNotification(this, message, NotificationConstants.GCM_NOTIFICATION_ID).show();
            } catch (Exception ex) {
                AndroidLogger.log("GCM receive error.", ex);
            }
        }
    }
}
