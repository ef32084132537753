/*
 * Limits how many rewarded videos the player may watch per Groke event boss, keeping a play count
 * per key in user data. The count reads as zero, and is reset on the next increment, whenever the
 * current Groke event id or the player's boss appearance id differs from the ones stored with it.
 * playVideo shows a loading layer, waits briefly, shows the ad and reports success or failure once
 * the ad closes. It does not change the count itself.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.GrokeLimitedRewardVideoData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.RewardedVideoManager;

public enum GrokeLimitedRewardVideoManager implements ICountLimitedRewardVideoManager {
    /**
     * The limit is read from settings once, when the enum is initialized, so later changes to
     * ev2_reward_video_max are not seen.
     */
    GROKE_EVENT_HELP(SettingHolder.INSTANCE.getSetting().ev2_reward_video_max, Constants.GrokeLimitedRewardVideoKey.GROKE_EVENT_HELP_KEY);

    public interface GrokeLimitedRewardVideoCallback {
        void onClientSideSuccess();

        void didFailToLoadRewardedVideo();

        void didDismissRewardedVideoSuccessfully();
    }

    final int limit;
    final Integer dataKey;

    GrokeLimitedRewardVideoManager(int limit, Integer dataKey) {
        this.limit = limit;
        this.dataKey = dataKey;
    }

    /**
     * The getters return defaults (0, 0L, "") when no record exists for dataKey; the setters
     * create the record first through createDataIfStillNull.
     */
    private int getPlayCounts(GameData gameData) {
        GrokeLimitedRewardVideoData data = gameData.userData.groke_limited_reward_video_datas.get(dataKey);
        return data == null ? 0 : data.play_count;
    }

    private void setPlayCounts(GameData gameData, int play_count) {
        createDataIfStillNull(gameData);
        gameData.userData.groke_limited_reward_video_datas.get(dataKey).play_count = play_count;
    }

    private long getLastAppearanceId(GameData gameData) {
        GrokeLimitedRewardVideoData data = gameData.userData.groke_limited_reward_video_datas.get(dataKey);
        return data == null ? 0L : data.appearance_id;
    }

    private void setLastAppearanceId(GameData gameData, long id) {
        createDataIfStillNull(gameData);
        gameData.userData.groke_limited_reward_video_datas.get(dataKey).appearance_id = id;
    }

    private String getLastGrokeEventId(GameData gameData) {
        GrokeLimitedRewardVideoData data = gameData.userData.groke_limited_reward_video_datas.get(dataKey);
        return data == null ? "" : data.groke_event_id;
    }

    private void setLastGrokeEventId(GameData gameData, String id) {
        createDataIfStillNull(gameData);
        gameData.userData.groke_limited_reward_video_datas.get(dataKey).groke_event_id = id;
    }

    private void createDataIfStillNull(GameData gameData) {
        if (gameData.userData.groke_limited_reward_video_datas.get(dataKey) == null) {
            gameData.userData.groke_limited_reward_video_datas.put(dataKey, new GrokeLimitedRewardVideoData());
        }
    }

    /**
     * @return 動画を再生できなくなるまでの残り再生可能回数
     */
    public int getRemainingPlayableCounts(GameData gameData) {
        // Example: a limit of 3 with 2 plays gives 1. After an event change the count reads 0, so
        // this gives 3.
        return Math.max(0, limit - getCurrentPlayCounts(gameData));
    }


    @Override
    public int getRemainingPlayableCounts(RootStage rootStage) {
        return getRemainingPlayableCounts(rootStage.gameData);
    }

    public int getCurrentPlayCounts(GameData gameData) {
        // This only reads; a pending reset is not written until increasePlayCount runs.
        return shouldReload(gameData) ? 0 : getPlayCounts(gameData);
    }

    /**
     * With no current event nothing resets. With the same event id, a null boss also leaves the
     * count in place.
     */
    private boolean shouldReload(GameData gameData) {
        GrokeEventRes event = GrokeEventDataManager.getGrokeEvent(gameData);
        if (event != null) {
            if (!event.id.equals(getLastGrokeEventId(gameData))) {
                return true;
            }
            Cargo cargo = GrokeEventDataManager.getMyBoss(gameData);
            if (cargo != null && cargo.appearanceId != getLastAppearanceId(gameData)) {
                return true;
            }
        }
        return false;
    }

    public void increasePlayCount(GameData gameData) {
        if (shouldReload(gameData)) {
            GrokeEventRes event = GrokeEventDataManager.getGrokeEvent(gameData);
            // getMyBoss may return null here when only the event id changed; the stored
            // appearance id is then left as it is.
            Cargo cargo = GrokeEventDataManager.getMyBoss(gameData);

            if (cargo != null) {
                setLastAppearanceId(gameData, cargo.appearanceId);
            }
            // event is non-null here, because shouldReload returns true only when an event exists.
            setLastGrokeEventId(gameData, event.id);
            // The play that triggered the reset counts as the first one for the new event or boss.
            setPlayCounts(gameData, 1);
        } else {
            int newPlayCount = getPlayCounts(gameData) + 1;
            // Plays beyond the limit are still recorded; this check only logs them.
            if (newPlayCount > limit) {
                Logger.debug("警告：動画再生場所" + name() + "で制限されている回数よりも多く動画再生回数が記録されました。" + newPlayCount + " > " + limit);
            }
            setPlayCounts(gameData, newPlayCount);
        }
    }

    @Override
    public boolean isAvailable(RootStage rootStage) {
        // Needs both an ad ready from the platform's rewarded video manager and plays left for
        // this key.
        return rootStage.environment.getRewardedVideoManager().isAvailable() && isAvailable(rootStage.gameData);
    }

    boolean isAvailable(GameData gameData) {
        return getRemainingPlayableCounts(gameData) != 0; // 負の値なら、getRemainingPlayableCounts()で0に丸められるので、これで十分
    }

    public void playVideo(final RootStage rootStage, Actor videoRunner, final GrokeLimitedRewardVideoCallback callback) {
        // The loading layer and the paused music stay in place until onFinish restores them on the
        // game thread.
        rootStage.loadingLayer.setVisible(true);
        rootStage.bgmManager.pause();

        // The 0.1 second delay is an actor action, so it only elapses while a stage is acting on
        // videoRunner.
        videoRunner.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                RewardedVideoManager rewardedVideoManager = rootStage.environment.getRewardedVideoManager();
                rewardedVideoManager.showRewardedVideo(new RewardedVideoManager.RewardedVideoCallback() {
                    // Set only on the game thread by the client-side reward; onFinish reads it
                    // later to choose which callback to call.
                    protected boolean clientSideReceived = false;

                    // Server-side rewards are not expected for this placement and are only logged.
                    @Override
                    public void onServerSideRewarded(String adNetworkName) {
                        Logger.debug("an unexpected process occured when playing video for " + GrokeLimitedRewardVideoManager.this.name());
                    }

                    @Override
                    public void onClientSideRewarded(String adNetworkName) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("Complete video for " + GrokeLimitedRewardVideoManager.this.name());
                                clientSideReceived = true;
                                callback.onClientSideSuccess();
                            }
                        });
                    }

                    @Override
                    public void didFailToLoadRewardedVideo() {
                        onFinish();
                    }

                    @Override
                    public void didDismissRewardedVideo() {
                        onFinish();
                    }

                    // Both a load failure and a dismissal end here. Without an earlier client-side
                    // reward the caller gets didFailToLoadRewardedVideo; otherwise it gets
                    // didDismissRewardedVideoSuccessfully.
                    private void onFinish() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("onFinish count limited rewarded video");
                                rootStage.loadingLayer.setVisible(false);
                                rootStage.bgmManager.resume();

                                if (!clientSideReceived) {
                                    Logger.debug("failed to play count limited rewarded video");
                                    callback.didFailToLoadRewardedVideo();
                                } else {
                                    Logger.debug("succeeded in playing count limited rewarded video");
                                    callback.didDismissRewardedVideoSuccessfully();
                                }
                            }
                        });
                    }
                });
            }
        })));
    }
}
