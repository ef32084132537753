/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, not served by any registry): the app only
 * takes the instance and the token scope; no push is ever delivered.
 */
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
