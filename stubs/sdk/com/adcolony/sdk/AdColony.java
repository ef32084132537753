/*
 * Stand-in for the AdColony SDK (not served by any registry), used only by the Adfurikun adapter
 * MovieBase_6002: there is no ad server, so configuring fails and every interstitial request is
 * answered with onRequestNotFilled.
 */
package com.adcolony.sdk;

import android.app.Activity;

public final class AdColony {
    private AdColony() {
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return false;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        // This calls back at once, inside the request, where the real SDK answers later.
        listener.onRequestNotFilled(new AdColonyZone());
        return false;
    }
}
