/*
 * Stand-in for the AppDriver offer-wall SDK (vendor jar, not served by any registry): there is no
 * offer server, so the offer wall has no offers and opens nothing.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;

public final class ADAService {
    private ADAService() {
    }

    public static void setup(Activity activity, int siteId, String siteKey, ADAServiceOption option) {
    }

    public static void openOfferWall(Activity activity, int mediaId, String userId) {
    }
}
