package com.quatera.moo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatera.moo.AndroidLogger;

public class MooBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidLogger.log("MOO Boot");
        try {
            // Only the boot broadcast restarts the repeating alarm; any other action is ignored.
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                // This alarm is cancelled when the device is rebooted, so we
                // need to register it again.
                NotificationServiceManager.startRepeatService(context);
            }
        } catch (Exception ex) {
            // Errors are swallowed so a failed restart never crashes the receiver at boot.
            AndroidLogger.log("MOO Boot error" + ex.getMessage());
        }
    }
}
