/*
 * Stand-in for the Adfurikun movie reward SDK (not served by any registry): there is no ad
 * network, so no video is ever prepared, onPrepareSuccess never comes and play shows nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class AdfurikunMovieReward {
    public AdfurikunMovieReward(String appId, Activity activity) {
    }

    /** No video is ever prepared, so the listener is never called. */
    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
    }

    public boolean isPrepared() {
        return false;
    }

    /** Nothing is prepared, so nothing plays. */
    public void play() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
