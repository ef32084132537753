/*
 * Stand-in for the Adfurikun SDK's ad network adapter base (not served by any registry; SDK
 * internal, extended by the adapters MovieBase_6002 and MovieInter_6009). The stand-in SDK
 * (AdfurikunMovieReward) loads no adapter, so the notify and rec calls have no one to tell; by
 * default a worker has no ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

abstract class AdnetworkWorker {
    protected final LogUtil mLog = new LogUtil();
    protected Bundle mOptions = new Bundle();
    protected Activity mActivity;

    public void preload() {
    }

    public boolean isPrepared() {
        return false;
    }

    public void play(MovieMediater movieMediater) {
    }

    public boolean isProvideTestMode() {
        return false;
    }

    public void initWorker() {
    }

    public abstract String getAdnetworkKey();

    public boolean isEnable() {
        return false;
    }

    public abstract MovieData getMovieData();

    public void resume(Activity activity) {
    }

    public void pause() {
    }

    public void destroy() {
    }

    /** The network counts as enabled when its SDK class is present. */
    protected boolean isEnable(String adnetworkKey, String sdkClassName) {
        try {
            Class.forName(sdkClassName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    protected void callRecImpression() {
    }

    protected void callRecFinished() {
    }

    protected void notifyFinishedPlaying(AdnetworkWorker worker, MovieData data) {
    }

    protected void notifyMrListenerStartPlaying(MovieData data) {
    }

    protected void notifyMrListenerFinishedPlaying(MovieData data) {
    }

    protected void notifyMrListenerFailedPlaying(MovieData data) {
    }

    protected void notifyMrListenerAdClose(MovieData data) {
    }
}
