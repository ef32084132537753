/*
 * Declares the contract for platform rewarded-video support: playing a video with a callback,
 * availability checks, and whether client or server grants the reward. Logic records when a video
 * was last watched.
 */
package com.quatera.moo.framework.ad;

import com.quatera.moo.entity.GameData;

import java.util.concurrent.TimeUnit;

public interface RewardedVideoManager {
    /**
     * 18 hours in milliseconds, which is 64,800,000.
     */
    long INTERVAL = TimeUnit.HOURS.toMillis(18L);

    void showRewardedVideo(RewardedVideoCallback callback);

    boolean isAvailable();

    boolean isAvailableOnTheMain();

    /**
     * クライアント側で報酬の受け取りを実装するか、サーバー側に任せて実装するかのフラグ
     *
     * @return true クライアント側で実装する、false サーバー側に任せて実装する
     */
    boolean isClientSideReward();

    interface RewardedVideoCallback {
        void onClientSideRewarded(String adNetworkName);

        void onServerSideRewarded(String adNetworkName);

        void didDismissRewardedVideo();

        void didFailToLoadRewardedVideo();
    }

    class Logic {
        public static void updateLastWatchRewardedVideo(GameData gameData) {
            // The timestamp is epoch milliseconds, and setting isModifySaveData marks the save
            // data as changed.
            gameData.userData.last_watch_rewarded_video = System.currentTimeMillis();

            gameData.sessionData.isModifySaveData = true;
        }
    }
}
