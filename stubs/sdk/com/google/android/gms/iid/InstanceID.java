/*
 * Stand-in for Google's InstanceID (play-services-iid, not served by any registry): there is no
 * Play services to register with, so getToken fails as the real one does when the service is
 * missing, and the app keeps an empty device token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    /**
     * This makes a new object on each call, where the real getInstance reuses one.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
