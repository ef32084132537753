/*
 * Stand-in for the PartyTrack attribution SDK (vendor jar, not served by any registry): there is
 * no tracking server, so starts and payments are not reported anywhere.
 */
package it.partytrack.sdk;

import android.content.Context;

public final class Track {
    private Track() {
    }

    public static void start(Context context, int appId, String appKey) {
    }

    public static void payment(String itemName, float price, String currency, int num) {
    }
}
