/*
 * Stand-in for the nend SDK's interstitial video ad (not served by any registry), used only by the
 * Adfurikun adapter MovieInter_6009: there is no ad server, so a load is answered with
 * onFailedToLoad (204, no ad) and nothing is ever loaded or shown.
 */
package net.nend.android;

import android.app.Activity;
import android.content.Context;

public class NendAdInterstitialVideo extends NendAdVideo {
    private NendAdVideoListener listener;

    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) {
    }

    public void setMediationName(String name) {
    }

    public void setAdListener(NendAdVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Always false in this stub, while the nend SDK's isLoaded returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onFailedToLoad(this, 204);
        }
    }

    public void showAd(Activity activity) {
    }

    public void releaseAd() {
    }
}
