/*
 * Fetches a push-messaging registration token off the main thread and keeps it for later reads.
 * doInBackground asks InstanceID for a token for the sender ID, onPostExecute stores the result on
 * the main thread, and getDeviceToken returns it. Until the task has finished, getDeviceToken
 * returns the empty string.
 */
package com.quatera.moo.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.AndroidLogger;

import java.io.IOException;

public class DeviceTokenTask extends AsyncTask<Object, Object, String> {
    private final GoogleCloudMessaging gcm;
    private String deviceToken = "";
    private Context context;

    public DeviceTokenTask(AndroidLauncher launcher) {
        gcm = GoogleCloudMessaging.getInstance(launcher);
        context = launcher;
    }

    @Override
    protected String doInBackground(Object... objects) {
        // Stays empty if the token request throws, so a failed fetch yields the empty string
        // rather than null.
        String msg = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(context);
            String token = instanceID.getToken(NotificationConstants.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            msg = token;
            AndroidLogger.log("GCM registration ID received.");
        } catch (IOException ex) {
            AndroidLogger.log("Failed to register for GCM.", ex);
        }
        return msg;
    }

    @Override
    protected void onPostExecute(String s) {
        if (s != null) {
            this.deviceToken = s;
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
