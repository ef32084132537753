/*
 * Adapts AdColony interstitials to the ad network worker lifecycle. initWorker configures the SDK
 * from the worker options, preload requests an ad for the configured zone, and the shared listener
 * stores the filled ad, which isPrepared checks and play shows. The isLoadAd flag keeps one
 * request in flight, and isSentImp limits impression recording to one per showing. Closing or
 * expiry of an ad starts the next preload, so the worker reloads after each play.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

class MovieBase_6002 extends AdnetworkWorker {
    public static final String ADNETWORK_KEY = "6002";
    public static final String ADNETWORK_NAME = "AdColony";
    private AdColonyInterstitialListener mAdListener;
    public AdColonyInterstitial mAdInterstitial;
    public String[] mZoneIdList;
    public String mZoneId;
    public String mAppId;
    /**
     * True from a request until AdColony answers filled or not filled; while it is set, preload
     * does nothing.
     */
    public boolean isLoadAd = false;
    /**
     * Set once an impression has been recorded for the current showing and cleared when the ad
     * closes.
     */
    public boolean isSentImp = false;

    AdColonyInterstitialListener getAdListener() {
        // Built lazily and reused, so every request shares one listener instance.
        if (mAdListener == null) {
            mAdListener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(final AdColonyInterstitial ad) {
                    /*
                    * 成功した場合の処理
                    * */
                    isLoadAd = false;
                    mLog.detail("adfurikun", getClassName() + ": adListener.onRequestFilled");
                    mAdInterstitial = ad;
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    /*
                    *
                    * 広告の受信失敗時の処理
                    * */
                    isLoadAd = false;
                    // No ad is stored, so isPrepared stays false until a later preload succeeds.
                    mLog.detail("adfurikun", getClassName() + ": adListener.onRequestNotFilled");
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    /*
                    * 広告再生開始時の処理
                    * */
                    mLog.detail("adfurikun", getClassName() + ": adListener.onOpened");
                    if (!isSentImp) {
                        callRecImpression();
                    }
                    isSentImp = true;
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    /*
                    * 広告再生終了時の処理
                    * */
                    mLog.detail("adfurikun", getClassName() + ": adListener.onClosed");
                    // Finish notifications and recording come before the next preload, which
                    // destroys the ad that just closed.
                    notifyFinishedPlaying(MovieBase_6002.this, getMovieData());
                    callRecFinished();
                    if (isInterstitial()) {
                        notifyMrListenerFinishedPlaying(getMovieData());
                    }
                    notifyMrListenerAdClose(getMovieData());
                    preload();
                    isSentImp = false;
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    /*
                    * 広告クリック時の処理
                    * */
                    mLog.detail("adfurikun", getClassName() + ": adListener.onClicked");
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    /*
                    * 広告の有効期限切れ時の処理(再ロードする)
                    * */
                    mLog.detail("adfurikun", getClassName() + ": adListener.onExpiring");
                    // Does nothing while a request is pending, because preload checks isLoadAd.
                    preload();
                }
            };
        }

        return mAdListener;
    }

    private void adRelease() {
        if (mAdInterstitial != null) {
            mAdInterstitial.destroy();
        }
        mAdInterstitial = null;
    }

    @Override
    public void preload() {
        if (!isLoadAd) {
            isLoadAd = true;
            // The previous ad is destroyed before a new one is requested, so isPrepared is false
            // until the new request fills.
            adRelease();
            AdColony.requestInterstitial(mZoneId, getAdListener(), null);
        }
    }

    @Override
    public boolean isPrepared() {
        // オプションで設定されたzone idの動画の広告ロード状態を取得
        boolean prepared = (mAdInterstitial != null) && !mAdInterstitial.isExpired();
        mLog.debug("adfurikun", getClassName() + ": try isPrepared: " + prepared);
        return prepared;
    }

    @Override
    public void play(MovieMediater movieMediater) {
        mLog.debug("adfurikun", getClassName() + ": play");
        if (isPrepared()) {
            notifyMrListenerStartPlaying(getMovieData());
            // The setRewardListener hook runs before show, so anything it installs is in place
            // when the ad starts.
            setRewardListener();
            mAdInterstitial.show();
        }
    }

    public void setRewardListener() {
        /* 必要な場合継承先で呼ばれる */
    }

    @Override
    public boolean isProvideTestMode() {
        return false;
    }

    @Override
    public void initWorker() {
        mLog.debug("adfurikun", getClassName() + ": AdColony init");
        mAppId = mOptions.getString("app_id");
        mZoneId = mOptions.getString("zone_id");
        mZoneIdList = mOptions.getStringArray("all_zones");
        // The full zone list is used when present and non-empty; otherwise only the single zone id
        // is configured.
        if (mZoneIdList != null && mZoneIdList.length > 0) {
            AdColony.configure(mActivity, mAppId, mZoneIdList);
        } else {
            AdColony.configure(mActivity, mAppId, mZoneId);
        }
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
        adRelease();
    }

    @Override
    public boolean isEnable() {
        // Passes the key and the SDK's entry class name to the inherited availability check.
        return isEnable(ADNETWORK_KEY, "com.adcolony.sdk.AdColony");
    }

    @Override
    public MovieData getMovieData() {
        // Returns null here, so unless a subclass overrides it, isInterstitial is false and
        // getClassName yields MovieReward_6002.
        return null;
    }

    protected String getClassName() {
        String type;
        if (isInterstitial()) {
            type = "MovieInter_";
        } else {
            type = "MovieReward_";
        }
        return (type + MovieBase_6002.ADNETWORK_KEY);
    }

    public boolean isInterstitial() {
        MovieData movieData = getMovieData();
        return (movieData != null) && (movieData instanceof MovieInterData);
    }
}
