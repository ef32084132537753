/*
 * Enforces a per-day cap on rewarded video views for each place in the game that offers one. Each
 * place keeps a play count, a last reload time and an app version in the user's data map, stored
 * under the constant's key. Counts reset lazily: once the Tokyo calendar day has moved past the
 * last reload, readers treat the stored count as zero, and increasePlayCount writes the reset when
 * it next records a view. playVideo drives the ad and its callbacks but never changes the count,
 * so a view is recorded only through increasePlayCount.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.CountLimitedRewardVideoData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.RewardedVideoManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 動画再生回数に制限があるコンテンツの管理を行う.
 */
public enum CountLimitedRewardVideoManager implements ICountLimitedRewardVideoManager {
    /**
     * Each constant's limit is read from the settings when the enum class is initialised. The
     * settings must therefore be loaded before this enum is first touched.
     */
    TICKET_TRADE_UPDATE(
            SettingHolder.INSTANCE.getSetting().reward_video_max_trade,
            Constants.CountLimitedRewardVideoKey.TICKET_TRADE_UPDATE_KEY),
    MISTERY_BOX_OVER_OPEN_LIMIT(
            SettingHolder.INSTANCE.getSetting().reward_video_max_box,
            Constants.CountLimitedRewardVideoKey.MISTERY_BOX_OVER_OPEN_LIMIT_KEY),
    TRAVEL_RELOAD_DEST(
            SettingHolder.INSTANCE.getSetting().reward_video_max_trip,
            Constants.CountLimitedRewardVideoKey.TRAVEL_RELOAD_DEST_KEY),
    ;

    /**
     * Maximum views per Tokyo day. It is copied once from settings, so it stays fixed for the life
     * of the process.
     */
    final int limit;
    /**
     * Key of this place's entry in the user's data map, so counts for different places never mix.
     */
    final Integer dataKey;

    CountLimitedRewardVideoManager(int limit, Integer dataKey) {
        this.limit = limit;
        this.dataKey = dataKey;
    }

    /**
     * 動画再生回数を取得.
     * データが保持されていない場合は0を返す.
     *
     * @param gameData ゲームデータ
     * @return 動画再生回数
     */
    private int getPlayCounts(GameData gameData) {
        // A missing entry means nothing has been recorded for this place yet, which reads as zero
        // views.
        CountLimitedRewardVideoData data = gameData.userData.count_limited_reward_video_datas.get(dataKey);

        return data == null ? 0 : data.playCount;
    }

    /**
     * 動画再生回数を設定する.
     *
     * @param gameData    ゲームデータ
     * @param playCountVal 動画再生回数
     */
    private void setPlayCounts(GameData gameData, int playCountVal) {
        // Creates the entry first so the write below never dereferences null; every setter starts
        // with this guard.
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).playCount = playCountVal;
    }

    /**
     * 前回リロード日時を取得.
     * データが保持されていない場合は0を返す.
     *
     * @param gameData ゲームデータ
     * @return 前回リロード日時
     */
    private long getLastReloadDate(GameData gameData) {
        CountLimitedRewardVideoData data = gameData.userData.count_limited_reward_video_datas.get(dataKey);

        // Zero for a missing entry is the epoch. The date check treats that as an earlier year
        // than now, so a place with no data always counts as reset.
        return data == null ? 0L : data.lastReloadDate;
    }

    /**
     * 前回リロード日時を設定する.
     *
     * @param gameData      ゲームデータ
     * @param lastReloadDate 前回リロード日時
     */
    private void setLastReloadDate(GameData gameData, long lastReloadDate) {
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).lastReloadDate = lastReloadDate;
    }

    /**
     * 前回リロード時のアプリバージョンを設定する.
     *
     * @param gameData      ゲームデータ
     * @param lastReloadVersion 前回リロード時のアプリバージョン
     */
    private void setLastReloadVersion(GameData gameData, String lastReloadVersion) {
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).lastReloadVersion = lastReloadVersion;
    }

    /**
     * Only the setters call this, so reading counts never adds entries to the user's data.
     */
    private void createDataIfStillNull(GameData gameData) {
        if (gameData.userData.count_limited_reward_video_datas.get(dataKey) == null) {
            gameData.userData.count_limited_reward_video_datas.put(dataKey, new CountLimitedRewardVideoData());
        }
    }

    /**
     * 本日の残り動画視聴可能回数を取得する.
     *
     * @param rootStage ルートステージ
     * @return 残り視聴可能回数
     */
    public int getRemainingTodaysPlayableCounts(RootStage rootStage) {
        return getRemainingTodaysPlayableCounts(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    /**
     * 残り動画視聴可能回数を取得する.
     *
     * @param rootStage ルートステージ
     * @return 残り視聴可能回数
     */
    @Override
    public int getRemainingPlayableCounts(RootStage rootStage) {
        // The interface's generic query maps to today's remaining count, because this manager's
        // limits are daily.
        return getRemainingTodaysPlayableCounts(rootStage);
    }

    int getRemainingTodaysPlayableCounts(GameData gameData, String appVersion) {
        // Clamped at zero because increasePlayCount can record past the limit; with limit 3 and 5
        // recorded views this gives max(0, -2) = 0.
        return Math.max(0, limit - getTodaysPlayCounts(gameData, appVersion));
    }

    /**
     * 本日の動画視聴回数を取得する.
     *
     * @param rootStage ルートステージ
     * @return 本日の動画視聴回数
     */
    public int getTodaysPlayCounts(RootStage rootStage) {
        return getTodaysPlayCounts(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    int getTodaysPlayCounts(GameData gameData, String appVersion) {
        // A pending reset is not written here. It only makes the stored count read as 0 until
        // increasePlayCount records the new day.
        return shouldReload(gameData, appVersion, System.currentTimeMillis()) ? 0 : getPlayCounts(gameData);
    }

    private boolean shouldReload(GameData gameData, String appVersion, long currentTimeMillis) {
        // The reset decision rests on the date change alone.
        return hasChangedDateFromLastReloadDate(gameData, currentTimeMillis);
    }

    /**
     * 日本時間で前回リロード日から日付が変わっていればtrue
     */
    private boolean hasChangedDateFromLastReloadDate(GameData gameData, long currentTimeMillis) {
        boolean changed = true;

        // Both calendars use Tokyo time, so the day boundary is midnight there whatever the
        // device's zone is.
        Calendar calendarNow = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        calendarNow.setTimeInMillis(currentTimeMillis);

        Calendar calendarReloadDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        calendarReloadDate.setTimeInMillis(getLastReloadDate(gameData));

        int compareYear = calendarNow.get(Calendar.YEAR);
        int lastReloadYear = calendarReloadDate.get(Calendar.YEAR);
        if (compareYear > lastReloadYear) {
            changed = true;
        } else if (compareYear < lastReloadYear) {
            // A reload stamped in a later year than now, as after the clock is set back, keeps the
            // stored count instead of resetting it.
            changed = false;
        } else {
            // 同一年の場合は年内の通算日で比較
            int compareDay = calendarNow.get(Calendar.DAY_OF_YEAR);
            int lastReloadDay = calendarReloadDate.get(Calendar.DAY_OF_YEAR);
            // Example: last reload on day 45 and now on day 46 gives true; both on day 45, or now
            // earlier in the same year, gives false.
            if (compareDay > lastReloadDay) {
                changed = true;
            } else {
                changed = false;
            }
        }

        return changed;
    }

    /**
     * 本日の動画視聴回数をインクリメントする.
     *
     * @param rootStage ルートステージ
     */
    public void increasePlayCount(RootStage rootStage) {
        increasePlayCount(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    void increasePlayCount(GameData gameData, String appVersion) {
        long currentTimeMillis = System.currentTimeMillis();

        // On a new day the date, app version and count are rewritten together. The count restarts
        // at 1 because this call is itself the first view of the day.
        if (shouldReload(gameData, appVersion, currentTimeMillis)) {
            setLastReloadDate(gameData, currentTimeMillis);
            setLastReloadVersion(gameData, appVersion);
            setPlayCounts(gameData, 1);
        } else {
            // 制限回数を超えて記録される場合は警告ログのみ出す
            int newPlayCount = getPlayCounts(gameData) + 1;
            // Going over the limit is only logged and the higher count is still stored;
            // getRemainingTodaysPlayableCounts then clamps it to zero.
            if (newPlayCount > limit) {
                Logger.debug("警告：動画再生場所" + this.name() + "で制限されている回数よりも多く動画再生回数が記録されました。" + newPlayCount + " > " + limit);
            }
            setPlayCounts(gameData, newPlayCount);
        }
    }

    @Override
    public boolean isAvailable(RootStage rootStage) {
        // The ad manager check runs first and short-circuits, so the count is not consulted when
        // no video is ready.
        return rootStage.environment.getRewardedVideoManager().isAvailable() &&
                isAvailable(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    boolean isAvailable(GameData gameData, String appVersion) {
        // The remaining count is never negative, so != 0 means the same as > 0 here.
        return getRemainingTodaysPlayableCounts(gameData, appVersion) != 0;
    }

    /**
     * リワード動画を再生し、結果をコールバックに通知する
     *
     * @param rootStage   ルートステージ
     * @param videoRunner 動画再生アクションをスケジューリングするアクター
     * @param callback    再生結果の通知先
     */
    public void playVideo(RootStage rootStage, Actor videoRunner, CountLimitedRewardVideoCallback callback) {
        // The loading layer and paused music stay until onFinish restores them, so each ad attempt
        // has to end in the load-failure or dismiss callback.
        rootStage.loadingLayer.setVisible(true);
        rootStage.bgmManager.pause();

        // The video starts after a 0.1 second delay via an action on videoRunner, so it runs only
        // once the stage acts on that actor.
        videoRunner.addAction(
                Actions.delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        RewardedVideoManager rewardedVideoManager = rootStage.environment.getRewardedVideoManager();
                        rewardedVideoManager.showRewardedVideo(new RewardedVideoManager.RewardedVideoCallback() {
                            // Set on the game thread when the client-side reward arrives, and read
                            // by onFinish to choose between the success and failure callbacks.
                            protected boolean clientSideReceived = false;

                            @Override
                            public void onServerSideRewarded(String adNetworkName) {
                                // A server-side reward only logs and leaves clientSideReceived
                                // false, so on its own it ends in the failure callback.
                                Logger.debug("an unexpected process occured when playing video for " + CountLimitedRewardVideoManager.this.name());
                            }

                            @Override
                            public void onClientSideRewarded(String adNetworkName) {
                                // 処理はゲームスレッドで行う
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("Complete video for " + CountLimitedRewardVideoManager.this.name());
                                        // onClientSideSuccess fires as soon as the reward arrives,
                                        // before the ad is dismissed; the dismiss-time callback
                                        // follows later from onFinish.
                                        clientSideReceived = true;
                                        callback.onClientSideSuccess();
                                    }
                                });
                            }

                            @Override
                            public void didFailToLoadRewardedVideo() {
                                // A load failure and a dismissal share one cleanup path. Which
                                // callback the caller gets depends only on whether a client-side
                                // reward was seen.
                                onFinish();
                            }

                            @Override
                            public void didDismissRewardedVideo() {
                                onFinish();
                            }

                            private void onFinish() {
                                // こちらもゲームスレッドで処理する
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("onFinish count limited rewarded video");

                                        rootStage.loadingLayer.setVisible(false);
                                        rootStage.bgmManager.resume();

                                        // For the view to count as a success, the reward runnable
                                        // must already have set the flag by the time this runnable
                                        // runs on the game thread.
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

    /**
     * On a rewarded view onClientSideSuccess comes first, and one of the other two methods is then
     * called from each failure or dismiss event.
     */
    public interface CountLimitedRewardVideoCallback {
        void didDismissRewardedVideoSuccessfully();

        void didFailToLoadRewardedVideo();

        void onClientSideSuccess();
    }
}
