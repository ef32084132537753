/*
 * Adapts a Nend interstitial video to the ad network worker lifecycle. initWorker builds the video
 * object from the api key and spot id options and attaches the lazily built listener; preload,
 * isPrepared and play act only on that object. The listener turns Nend callbacks into mediator
 * notifications and uses isPlaying to mark a showing from start until close or play failure. Every
 * instance reports the same static interstitial movie data.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import net.nend.android.NendAdInterstitialVideo;
import net.nend.android.NendAdVideo;
import net.nend.android.NendAdVideoListener;

class MovieInter_6009 extends AdnetworkWorker {
    public static final String ADNETWORK_KEY = "6009";
    public static final String ADNETWORK_NAME = "Nend";
    private NendAdInterstitialVideo mNendAdInterstitialVideo;
    public static final String LISTENER_LOG = ADNETWORK_KEY + ": NendAdVideoListener.";
    /**
     * Static, so every instance passes the same object to notifications and getMovieData.
     */
    private static final MovieInterData mInterData = new MovieInterData(ADNETWORK_KEY, ADNETWORK_NAME);
    private String mSpotId;
    private String mApikey;
    /**
     * Set by the first onStarted of a showing and cleared by onClosed or onFailedToPlay;
     * isPrepared reports not ready while it is set.
     */
    private boolean isPlaying;
    private NendAdVideoListener mAdVideoListener;

    private NendAdVideoListener getAdVideoListener() {
        if (mAdVideoListener == null) {
            mAdVideoListener = new NendAdVideoListener() {
                @Override
                public void onLoaded(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onLoaded");
                }

                @Override
                public void onFailedToLoad(NendAdVideo nendAdVideo, int i) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onFailedToLoad");
                }

                @Override
                public void onFailedToPlay(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onFailedToPlay");
                    // A failed play is reported as both failed and finished, and clearing
                    // isPlaying lets isPrepared return true again once the video is loaded.
                    notifyMrListenerFailedPlaying(mInterData);
                    notifyFinishedPlaying(MovieInter_6009.this, mInterData);
                    isPlaying = false;
                }

                @Override
                public void onShown(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onShown");
                }

                @Override
                public void onClosed(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onClosed");
                    notifyMrListenerAdClose(mInterData);
                    notifyFinishedPlaying(MovieInter_6009.this, mInterData);
                    isPlaying = false;
                }

                @Override
                public void onStarted(NendAdVideo nendAdVideo) {
                    // Start notification and impression recording happen only on the first
                    // onStarted of a showing; repeated calls only keep the flag set.
                    if (!isPlaying) {
                        mLog.detail("adfurikun", LISTENER_LOG + "onStarted");
                        notifyMrListenerStartPlaying(mInterData);
                        callRecImpression();
                    }
                    isPlaying = true;
                }

                @Override
                public void onStopped(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onStopped");
                }

                @Override
                public void onCompleted(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onCompleted");
                    // Completion records the finish and notifies finished playing; the close
                    // notice is sent separately by onClosed.
                    callRecFinished();
                    notifyMrListenerFinishedPlaying(mInterData);
                }

                @Override
                public void onAdClicked(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onAdClicked");
                }

                @Override
                public void onInformationClicked(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onInformationClicked");
                }
            };
        }
        return mAdVideoListener;
    }

    @Override
    public void preload() {
        // Loads only when the video object exists and is not yet loaded.
        if ((mNendAdInterstitialVideo != null) && !mNendAdInterstitialVideo.isLoaded()) mNendAdInterstitialVideo.loadAd();
    }

    @Override
    public boolean isPrepared() {
        boolean prepared = (mNendAdInterstitialVideo != null) && mNendAdInterstitialVideo.isLoaded() && !isPlaying;
        mLog.debug("adfurikun", "6009 Interstital : isPrepared " + prepared);
        return prepared;
    }

    @Override
    public void play(MovieMediater movieMediater) {
        mLog.debug("adfurikun", "6009 Interstital : play");
        if (isPrepared()) {
            // isLoadedがtrueなら再生できるが一応チェック..
            mNendAdInterstitialVideo.showAd(mActivity);
        }
    }

    @Override
    public boolean isProvideTestMode() {
        return false;
    }

    @Override
    public void initWorker() {
        mLog.debug("adfurikun", "6009 : Nend Interstital init");
        mApikey = mOptions.getString("api_key");
        mSpotId = mOptions.getString("adspot_id");
        isPlaying = false;

        // If either option is empty the video object is not built, so preload and play do nothing
        // and isPrepared returns false.
        if (Util.isEmptyString(mApikey, true) || Util.isEmptyString(mSpotId, true)) {
        } else {
            try {
                // A non-numeric spot id makes Integer.parseInt throw before construction; the
                // catch swallows it, the field is not assigned, and the check below logs the
                // failure.
                mNendAdInterstitialVideo = new NendAdInterstitialVideo(mActivity, Integer.parseInt(mSpotId), mApikey);
                mNendAdInterstitialVideo.setMediationName("adfurikun");
                mNendAdInterstitialVideo.setAdListener(getAdVideoListener());
            } catch (Exception e) {
            }
        }

        // The api key is masked in the log, showing only whether it is null, while the spot id is
        // logged as is.
        if (mNendAdInterstitialVideo == null)
            mLog.debug("adfurikun", "6009 Interstital : init is failed. Apikey : " + (mApikey == null ? "null" : "***") + " SpotId : " + mSpotId);
    }

    @Override
    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    public void resume(final Activity activity) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        // Releases the ad only when initWorker managed to build the video object.
        if (mNendAdInterstitialVideo != null) {
            mNendAdInterstitialVideo.releaseAd();
        }
    }

    @Override
    public boolean isEnable() {
        return isEnable(ADNETWORK_KEY, "net.nend.android.NendAdVideo");
    }

    @Override
    public MovieInterData getMovieData() {
        return mInterData;
    }
}
