/*
 * Client-side logic for the boss event: static helpers read and update the current event, the
 * player's boss cargo, milestone progress and social help state, all kept in GameData. Every
 * server call follows the same pattern. It builds a request from the player's code and usually the
 * session event id, then posts it through the ConnectionManager. In onSuccess or onFailure it
 * calls the superclass, switches to the game thread with Environment.runGameThread, and only then
 * touches GameData or calls the Callback. Most calls read sessionData.grokeEvent.id, which
 * fetchGrokeEvent fills. Changes to persisted user data raise sessionData.isModifySaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.groke.cargo.CargoCreate;
import com.quatera.moo.api.groke.cargo.CargoList;
import com.quatera.moo.api.groke.cargo.CargoPublish;
import com.quatera.moo.api.groke.cargo.CargoUpdate;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.CargoCreateReq;
import com.quatera.moo.api.groke.cargo.model.CargoCreateRes;
import com.quatera.moo.api.groke.cargo.model.CargoListReq;
import com.quatera.moo.api.groke.cargo.model.CargoListRes;
import com.quatera.moo.api.groke.cargo.model.CargoPublishReq;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateReq;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.api.groke.help.HelpAvailable;
import com.quatera.moo.api.groke.help.HelpProcess;
import com.quatera.moo.api.groke.help.HelpRequest;
import com.quatera.moo.api.groke.help.model.GrokeEventHelp;
import com.quatera.moo.api.groke.help.model.HelpAvailableReq;
import com.quatera.moo.api.groke.help.model.HelpAvailableRes;
import com.quatera.moo.api.groke.help.model.HelpProcessReq;
import com.quatera.moo.api.groke.help.model.HelpProcessRes;
import com.quatera.moo.api.groke.help.model.HelpRequestReq;
import com.quatera.moo.api.groke.help.model.HelpRequestRes;
import com.quatera.moo.api.groke.ranking.GrokeEvent;
import com.quatera.moo.api.groke.ranking.GrokeEventBorderRankers;
import com.quatera.moo.api.groke.ranking.GrokeEventRankers;
import com.quatera.moo.api.groke.ranking.GrokeEventReceive;
import com.quatera.moo.api.groke.ranking.GrokeRankingUserProgress;
import com.quatera.moo.api.groke.ranking.GrokeRankingUserResult;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserResultRes;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.GrokeEventData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ConnectionManager;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.grokeevent.model.GrokeEventRewardType;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and the class has no fields, so all state lives in the GameData passed in
 * or reached through RootStage.
 */
public class GrokeEventDataManager {

    /**
     * Returns the event stored by fetchGrokeEvent's success handler; downloadTopImage checks it
     * for null, so callers should not assume it is set.
     */
    public static GrokeEventRes getGrokeEvent(GameData gameData) {
        return gameData.sessionData.grokeEvent;
    }

    /**
     * Persisted in user data; -1 is the cleared value written by clearAppearingTravelSlotId.
     */
    public static int getGrokeAppearingSlotId(GameData gameData) {
        return gameData.userData.groke_event_data.appearing_travel_slot_id;
    }

    /**
     * Session-only cargo. fetchMyBossInfo stores it when the cargo has a level and slots,
     * createGrokeEventBoss stores it on createResult 1, and shipForCurrentBoss clears it.
     */
    public static Cargo getMyBoss(GameData gameData) {
        return gameData.sessionData.grokeRequiringCargo;
    }

    /**
     * Tied to the boss cargo being present, not to the travel slot id.
     */
    public static boolean isAppearingGroke(GameData gameData) {
        return getMyBoss(gameData) != null;
    }

    /**
     * No boss cargo counts as not filled, so hasFilled is never reached with null.
     */
    public static boolean hasFilledCurrentCargo(GameData gameData) {
        Cargo cargo = getMyBoss(gameData);
        return cargo == null ? false : hasFilled(cargo);
    }

    /**
     * True only when every slot's slotState is 1. States [1,1,0] stop at the third slot and return
     * false. A cargo with no slots returns true, because the loop never runs.
     */
    public static boolean hasFilled(Cargo cargo) {
        boolean result = false;
        for (Slot slot : cargo.slots) {
            if (slot.slotState != 1) {
                return result;
            }
        }
        result = true;
        return result;
    }

    public static String getBossName(GameData gameData) {
        GrokeEventRes grokeEvent = getGrokeEvent(gameData);
        // getBossText is called on the event without a null check, so fetchGrokeEvent must have
        // succeeded first.
        return grokeEvent.getBossText(gameData.sessionData.lang).name;
    }

    public static String getBossMessageAtRandom(GameData gameData) {
        GrokeEventRes grokeEvent = getGrokeEvent(gameData);
        String[] messages = grokeEvent.getBossText(gameData.sessionData.lang).normals;
        // MathUtils.random(int) includes its upper bound, so with 3 messages it picks index 0, 1
        // or 2. A null or empty array yields "" instead of an out-of-range index.
        return messages == null || messages.length == 0 ? "" : messages[MathUtils.random(messages.length - 1)];
    }

    public static String getBossClearMessage(GameData gameData) {
        GrokeEventRes grokeEvent = getGrokeEvent(gameData);
        return grokeEvent.getBossText(gameData.sessionData.lang).clear;
    }

    /**
     * Loads the current event and, the first time a new event id is seen, resets the per-event
     * user state so the event scene is shown again. Sends the player code, app version and OS.
     */
    public static void fetchGrokeEvent(RootStage rootStage, Callback<GrokeEventRes> callback) {
        GrokeEventReq req = new GrokeEventReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();
        // The anonymous subclass overrides the response hooks, so the request and its handling
        // travel together into connectionManager.post.
        GrokeEvent api = new GrokeEvent("https://api.game-server.example/c/groke_event/event", req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(final GrokeEventRes response) {
                super.onSuccess(response);
                // The response arrives off the game thread, so all GameData writes and the
                // callback are queued onto it.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        //現在のグロークイベント更新
                        rootStage.gameData.sessionData.grokeEvent = response;
                        // With a null or empty id the session event is still replaced, but the
                        // stored per-event progress is left untouched.
                        if (response.id != null && !response.id.isEmpty()) {
                            // The reset runs only when the id differs from the one saved earlier.
                            // Later fetches of the same event keep received_milestone_value and
                            // has_shown_result. For example, stored "A" and response "B" reset
                            // everything and store "B"; another "B" changes nothing.
                            if (!rootStage.gameData.userData.groke_event_data.current_groke_event.equals(response.id)) {
                                /**
                                 * 以下、今回のグロークイベントの時のみに行う処理
                                 */
                                //グロークのいるスロットＩＤを初期化
                                rootStage.gameData.userData.groke_event_data.current_groke_event = response.id;
                                // This helper raises isModifySaveData only when the slot id was
                                // not already -1.
                                clearAppearingTravelSlotId(rootStage.gameData);
                                //マイルストーン報酬受け取り値を0に初期化
                                rootStage.gameData.userData.groke_event_data.received_milestone_value = 0;
                                //ランキング結果表示のフラグを初期化
                                rootStage.gameData.userData.groke_event_data.has_shown_result = false;
                                //グロークシーンを表示するフラグを立てる
                                rootStage.gameData.sessionData.shouldShowGrokeEvent = true;
                            }
                        }
                        // Runs after the session event and reset flags are updated, so the
                        // callback can already read getGrokeEvent and shouldShowGrokeEvent.
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                // The status and body are passed only to the superclass; the callback gets a bare
                // onError.
                super.onFailure(status, res);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Writes and flags only when the value actually changes, so repeated calls do not mark save
     * data as modified.
     */
    static void clearAppearingTravelSlotId(GameData gameData) {
        if (gameData.userData.groke_event_data.appearing_travel_slot_id != -1) {
            gameData.userData.groke_event_data.appearing_travel_slot_id = -1;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Session field only, so unlike the persisted values no save flag is raised.
     */
    static void clearCurrentRequiringCargo(GameData gameData) {
        gameData.sessionData.grokeRequiringCargo = null;
    }

    /**
     * マイボスのカーゴ情報を取得する
     *
     * @param rootStage
     * @param callback
     */
    public static void fetchMyBossInfo(RootStage rootStage, final Callback<Cargo> callback) {
        // Queries cargo for the player's own code only, so result[0] is taken as the player's
        // cargo; this expects the server to return at least one entry.
        fetchBossInfo(rootStage, new String[]{rootStage.gameData.coreData.code}, new Callback<Cargo[]>() {
            @Override
            public void onSuccess(Cargo[] result) {
                final Cargo myGrokeCargo = result[0];
                //要求アイテムが存在しないカーゴの時は、グロークを表示しない
                if (result[0].lv != 0 && result[0].slots.length != 0) {
                    rootStage.gameData.sessionData.grokeRequiringCargo = myGrokeCargo;
                    // Holding a boss cargo resets the travel slot id to -1, which persists that
                    // reset.
                    clearAppearingTravelSlotId(rootStage.gameData);
                }

                // The cargo is handed over even when it was not stored, so callers see level-0 or
                // empty cargos too.
                callback.onSuccess(myGrokeCargo);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });


    }

    /**
     * ボスのカーゴ情報を取得する
     *
     * @param rootStage
     * @param callback
     */
    public static void fetchBossInfo(final RootStage rootStage, String[] queriedCode, final Callback<Cargo[]> callback) {
        // Convenience overload that unpacks RootStage into the pieces the main overload needs.
        fetchBossInfo(rootStage.gameData, rootStage.environment, rootStage.connectionManager, queriedCode, callback);
    }

    /**
     * ボスのカーゴ情報を取得する
     *
     * @param gameData
     * @param environment
     * @param connectionManager
     * @param queriedCode
     * @param callback
     */
    public static void fetchBossInfo(final GameData gameData, final Environment environment, ConnectionManager connectionManager, String[] queriedCode,
                                     final Callback<Cargo[]> callback) {
        String eventId = gameData.sessionData.grokeEvent.id;
        // Without an event id no request is posted. onError is then called directly on the
        // caller's thread, not through runGameThread like the server paths.
        if (gameData.sessionData.grokeEvent.id == null || gameData.sessionData.grokeEvent.id.isEmpty()) {
            callback.onError();
            return;
        }
        CargoListReq req = new CargoListReq();
        req.code = gameData.coreData.code;
        req.grokeEventId = eventId;
        // Any number of codes can be sent; the response array is what the callbacks receive.
        req.codes = queriedCode;
        CargoList api = new CargoList("https://api.game-server.example/c/groke_event/cargo/list", req, gameData.sessionData) {

            @Override
            public void onSuccess(final CargoListRes response) {
                super.onSuccess(response);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cargo array is not filtered or stored here; fetchMyBossInfo decides
                        // what to keep.
                        callback.onSuccess(response.cargos);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        connectionManager.post(api);
    }

    /**
     * Reads the player's standing for the current session event; the response goes straight to the
     * callback with no GameData writes.
     */
    public static void fetchMyRankProgress(final RootStage rootStage, final Callback<GrokeRankingUserRankRes> callback) {
        GrokeRankingUserRankReq req = new GrokeRankingUserRankReq();
        req.id = rootStage.gameData.sessionData.grokeEvent.id;
        req.code = rootStage.gameData.coreData.code;

        GrokeRankingUserProgress api = new GrokeRankingUserProgress("https://api.game-server.example/c/groke_event/user/progress", req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(final GrokeRankingUserRankRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Same request type and flow as fetchMyRankProgress, sent to the results endpoint instead of
     * the progress one.
     */
    public static void fetchMyRankResult(final RootStage rootStage, final Callback<GrokeRankingUserResultRes> callback) {
        GrokeRankingUserRankReq req = new GrokeRankingUserRankReq();
        req.id = rootStage.gameData.sessionData.grokeEvent.id;
        req.code = rootStage.gameData.coreData.code;

        GrokeRankingUserResult api = new GrokeRankingUserResult("https://api.game-server.example/c/groke_event/user/result", req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(final GrokeRankingUserResultRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * This wrapper and the two below differ only in the endpoint passed to fetchRankers.
     */
    public static void fetchTop300RankersProgress(final RootStage rootStage, final Callback<GrokeRankingRankersRes> callback) {
        fetchRankers(rootStage, "https://api.game-server.example/c/groke_event/all/progress", callback);
    }

    public static void fetchTop300RankersResults(final RootStage rootStage, final Callback<GrokeRankingRankersRes> callback) {
        fetchRankers(rootStage, "https://api.game-server.example/c/groke_event/all/results", callback);
    }

    public static void fetchFriendsRankingPointsProgress(final RootStage rootStage, final Callback<GrokeRankingRankersRes> callback) {
        fetchRankers(rootStage, "https://api.game-server.example/c/groke_event/friends/progress", callback);
    }

    /**
     * Shared builder for ranker-list requests: each endpoint gets the session event id and player
     * code, and the response passes through untouched.
     */
    private static void fetchRankers(final RootStage rootStage, String url, final Callback<GrokeRankingRankersRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        GrokeRankingRankersReq req = new GrokeRankingRankersReq();
        req.id = gameData.sessionData.grokeEvent.id;
        req.code = gameData.coreData.code;

        GrokeEventRankers api = new GrokeEventRankers(url, req, gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeRankingRankersRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Only wrapper over fetchBorderRankers; it selects the progress endpoint.
     */
    public static void fetchBorderRankersProgress(RootStage rootStage, Callback<GrokeEventBorderRankersRes> callback) {
        fetchBorderRankers(rootStage, "https://api.game-server.example/c/groke_event/border/progress", callback);
    }

    /**
     * Same flow as fetchRankers, but with the border request and response types.
     */
    private static void fetchBorderRankers(final RootStage rootStage, String url, final Callback<GrokeEventBorderRankersRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        GrokeEventBorderRankersReq req = new GrokeEventBorderRankersReq();
        req.id = gameData.sessionData.grokeEvent.id;
        req.code = gameData.coreData.code;

        GrokeEventBorderRankers api = new GrokeEventBorderRankers(url, req, gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeEventBorderRankersRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Claims the ranking reward for the session event. receiveRankingReward does the same for an
     * event id supplied by the caller.
     */
    public static void receiveRankingEventRankinReward(final RootStage rootStage, final Callback<GrokeEventReceiveRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        GrokeEventReceiveReq req = new GrokeEventReceiveReq();
        req.id = gameData.sessionData.grokeEvent.id;
        req.code = gameData.coreData.code;

        GrokeEventReceive api = new GrokeEventReceive("https://api.game-server.example/c/groke_event/user/receive", req, gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeEventReceiveRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Marks the ranking result as shown; the save flag is raised only on the first change, and
     * later calls do nothing.
     */
    public static void checkHasShownResult(GameData gameData) {
        if (!gameData.userData.groke_event_data.has_shown_result) {
            gameData.userData.groke_event_data.has_shown_result = true;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Finds the lowest clear count up to event.completedCount that has a milestone reward not yet
     * received, or -1 if there is none or no event. It also moves received_milestone_value forward
     * past counts that carry no reward. With received 2, completed 5 and a reward only at 4: count
     * 3 has none, so received becomes 3; count 4 returns 4, and received stays 3.
     */
    public static int checkReceivableMilestoneRewardClearCount(GameData gameData) {
        GrokeEventRes event = getGrokeEvent(gameData);
        if (event != null) {
            // Counts at or below the stored value are treated as done, so scanning starts just
            // past it.
            int checkStartCount = gameData.userData.groke_event_data.received_milestone_value + 1;
            for (int checkingClearCount = checkStartCount; checkingClearCount <= event.completedCount; checkingClearCount++) {
                // Stops at the first pending reward without recording it;
                // addReceivableMilestoneRewardsIntoInbox records it once delivered.
                if (!hasReceivedMilestoneRewarUntil(checkingClearCount, gameData) && existsMilestoneRewardOnClearCount(checkingClearCount, gameData)) {
                    return checkingClearCount;
                }
                // Only reached for counts with no reward. Persisting the skip keeps later scans
                // from walking the same empty counts again.
                gameData.userData.groke_event_data.received_milestone_value = checkingClearCount;
                gameData.sessionData.isModifySaveData = true;
            }
        }
        return -1;
    }

    /**
     * True when any milestone's clearCount equals the given count. A null milestone list yields
     * false.
     */
    private static boolean existsMilestoneRewardOnClearCount(int clearCount, GameData gameData) {
        boolean found = false;
        GrokeEventRes event = getGrokeEvent(gameData);
        if (event.milestoneRewards != null) {
            for (MilestoneReward milestoneReward : event.milestoneRewards) {
                if (milestoneReward.clearCount == clearCount) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * received_milestone_value is a high-water mark, not a set: every count up to it reads as
     * received.
     */
    public static boolean hasReceivedMilestoneRewarUntil(int clearCount, GameData gameData) {
        return clearCount <= gameData.userData.groke_event_data.received_milestone_value;
    }

    /**
     * Delivers every milestone reward with a clear count from received_milestone_value + 1 to
     * clearCount into the local inbox. With received 3, clearCount 6 and rewards at 4 and 6, both
     * go to the inbox and received becomes 6. If the only reward is at 4, received ends at 4, and
     * the next call starts from 5.
     */
    public static void addReceivableMilestoneRewardsIntoInbox(GameData gameData, int clearCount) {
        GrokeEventRes event = getGrokeEvent(gameData);
        if (event != null) {
            int checkStartCount = gameData.userData.groke_event_data.received_milestone_value + 1;
            for (int checkingClearCount = checkStartCount; checkingClearCount <= clearCount; checkingClearCount++) {
                // All milestones are checked for each count, so two rewards sharing a count are
                // both delivered.
                for (MilestoneReward milestoneReward : event.milestoneRewards) {
                    if (checkingClearCount == milestoneReward.clearCount) {
                        addMilestoneRewardToLocalInbox(gameData, milestoneReward);
                        // Set after the inbox entry is added, so if building the entry throws,
                        // this count is not marked received.
                        gameData.userData.groke_event_data.received_milestone_value = checkingClearCount;
                        gameData.sessionData.isModifySaveData = true;
                    }
                }
            }
        }
    }

    /**
     * Builds one GROKE_EVENT inbox entry for a milestone and adds it through InfoManager; the
     * entry has no expiry (limitDateTime 0).
     */
    private static void addMilestoneRewardToLocalInbox(GameData gameData, MilestoneReward milestoneReward) {
        GrokeEventRes event = getGrokeEvent(gameData);
        InfoData info = new InfoData();
        info.type = InfoData.Type.GROKE_EVENT;
        // The id ties the entry to both the event id and the milestone id.
        info.id = "groke_eventId=" + event.id + "," + "milestoneId=" + milestoneReward.id;
        info.title = LocalizeHolder.INSTANCE.getText("groke_event27");
        info.note = LocalizeHolder.INSTANCE.getText("groke_event28", getName(milestoneReward, gameData.sessionData.lang));
        info.rewardType = toInfoDataRewardType(milestoneReward);
        // A non-empty presentCode must be an integer string, since Integer.parseInt throws
        // NumberFormatException otherwise; an empty code becomes reward id 0.
        if (!milestoneReward.presentCode.isEmpty()) {
            info.rewardId = Integer.parseInt(milestoneReward.presentCode);
        } else {
            info.rewardId = 0;
        }
        info.rewardCount = milestoneReward.value;
        // Stored in whole seconds since the epoch, not milliseconds.
        info.createDateTime = System.currentTimeMillis() / 1000;
        info.limitDateTime = 0;
        InfoManager.addLocalInfoData(gameData, info);
    }

    /**
     * Looks up the reward-type helper from presentType and asks it for a display name in the
     * session language; the result fills the note's placeholder.
     */
    private static Object getName(MilestoneReward milestoneReward, Lang lang) {
        GrokeEventRewardType type = GrokeEventRewardType.getGrokeEventType(milestoneReward.presentType);
        return type.getName(milestoneReward.presentCode, lang);
    }

    /**
     * Maps the server's presentType to InfoData reward constants. Any value not listed throws
     * IllegalArgumentException, which leaves addMilestoneRewardToLocalInbox before the entry
     * reaches InfoManager.
     */
    private static int toInfoDataRewardType(MilestoneReward milestoneReward) {
        int rewardType;
        switch (milestoneReward.presentType) {
            case 2:
                rewardType = InfoData.RewardType.XP;
                break;
            case 3:
                rewardType = InfoData.RewardType.SHELL;
                break;
            case 4:
                rewardType = InfoData.RewardType.RUBY;
                break;
            case 5:
                rewardType = InfoData.RewardType.ITEM;
                break;
            case 6:
                rewardType = InfoData.RewardType.DECO;
                break;
            case 7:
                rewardType = InfoData.RewardType.EXPANSION;
                break;
            case 8:
                rewardType = InfoData.RewardType.DINNER;
                break;
            case 11:
                rewardType = InfoData.RewardType.ROULETTE_TICKET;
                break;
            case 12:
                rewardType = InfoData.RewardType.MATERIAL;
                break;
            case 13:
                rewardType = InfoData.RewardType.HOME_DECO;
                break;
            case 14:
                rewardType = InfoData.RewardType.HOME_BG_DECO;
                break;
            case 15:
                rewardType = InfoData.RewardType.SQUARE_DECO;
                break;
            case 16:
                rewardType = InfoData.RewardType.ICON;
                break;
            case 17:
                rewardType = InfoData.RewardType.BG_COLOR_CHANGE_ITEM;
                break;
            case 18:
                rewardType = InfoData.RewardType.ISLAND_EXPANSION;
                break;
            default:
                throw new IllegalArgumentException("Illegal reward type was detected from milestoneReward");
        }

        return rewardType;
    }

    /**
     * Asks the server to create the player's boss cargo for the session event, sending the
     * player's level with code, version and OS.
     */
    public static void createGrokeEventBoss(final RootStage rootStage, final Callback<CargoCreateRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        CargoCreateReq req = new CargoCreateReq();
        req.id = gameData.sessionData.grokeEvent.id;
        req.code = gameData.coreData.code;
        req.lv = gameData.coreData.lv;

        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();

        CargoCreate api = new CargoCreate("https://api.game-server.example/c/groke_event/cargo/create", req, gameData.sessionData) {
            @Override
            public void onSuccess(final CargoCreateRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only result 1 carries a cargo to store; afterwards isAppearingGroke
                        // reports true.
                        if (response.createResult == 1) {
                            rootStage.gameData.sessionData.grokeRequiringCargo = response.cargo;
                        }

                        // Result 2 is still passed to onSuccess, without storing a cargo, so
                        // callers must check createResult. Any other value goes to onError.
                        if (response.createResult == 1 || response.createResult == 2) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Submits one item for the player's own boss slot, together with a full save snapshot: user
     * data, the current tile set, home data and details, each deflated. A serialization
     * IOException calls onError and returns before anything is posted.
     */
    public static void collectMyItem(final RootStage rootStage, final Slot slot, final Callback<CargoUpdateRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        CargoUpdateReq req = new CargoUpdateReq();
        req.code = gameData.coreData.code;
        req.slotId = slot.slotId;
        req.id = gameData.sessionData.grokeEvent.id;
        req.itemId = slot.itemId;
        req.itemType = slot.itemType;
        req.itemAmount = slot.itemAmount;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.clientVersion = rootStage.environment.getAppVersion();
        // Sends a new CoreData built from the live one instead of the live object itself.
        req.coreData = new CoreData(rootStage.gameData.coreData);
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String json;
            // Stamped before serializing so the sent JSON carries the current app version. This
            // also changes the live userData.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            json = objectMapper.writeValueAsString(rootStage.gameData.userData);
            // JSON is encoded with ApiConstants.UTF8 and zlib-deflated before being attached.
            req.userData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onError();
            return;
        }
        try {
            String json;
            json = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
            // Mode 0 fills tiles and mode 1 fills islandTiles. Any other mode throws
            // IllegalStateException, which the IOException catch below does not handle, so it
            // leaves this method without a callback.
            if (saveMode == 0) {
                req.tiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else if (saveMode == 1) {
                req.islandTiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else {
                throw new IllegalStateException("GrokeEventDataManager:不正なセーブモード");
            }
            req.saveMode = saveMode;
            Logger.debug("CargoUpdate:saveMode=" + saveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onError();
            return;
        }
        // Home data is optional; when null, homeData is left unset in the request.
        if (rootStage.gameData.homeData != null) {
            try {
                String json = rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData);
                req.homeData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onError();
                return;
            }
        }
        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        CargoUpdate api = new CargoUpdate("https://api.game-server.example/c/groke_event/cargo/update", req, gameData.sessionData) {
            @Override
            public void onSuccess(final CargoUpdateRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update results 1, 2 and 4 count as success. Any other value, including
                        // 3, goes to onError.
                        if (response.updateResult == 1 || response.updateResult == 2
                                || response.updateResult == 4) {
                            // A reported point of 0 never overwrites the stored point, so the old
                            // value stays in that case.
                            if (response.currentPoint != 0) {
                                rootStage.gameData.sessionData.grokeEvent.point = response.currentPoint;
                            }
                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Ships the current boss cargo for the given event id. On success it refreshes the point and
     * the completed count and drops the held cargo.
     */
    public static void shipForCurrentBoss(final RootStage rootStage, String eventId, final Callback<CargoPublishRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        CargoPublishReq req = new CargoPublishReq();
        req.code = gameData.coreData.code;
        req.grokeEventId = eventId;

        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();

        CargoPublish api = new CargoPublish("https://api.game-server.example/c/groke_event/cargo/publish", req, gameData.sessionData) {
            @Override
            public void onSuccess(final CargoPublishRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.publishResult == 1 || response.publishResult == 2) {
                            if (response.currentPoint != 0) {
                                rootStage.gameData.sessionData.grokeEvent.point = response.currentPoint;
                            }
                            // Unlike point, completedCount is taken as is, even 0. The milestone
                            // checks read this value.
                            rootStage.gameData.sessionData.grokeEvent.completedCount = response.completedCount;
                            // Clearing the cargo makes isAppearingGroke false until a new one is
                            // created or fetched.
                            clearCurrentRequiringCargo(rootStage.gameData);
                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Submits an item into a friend's cargo slot. The cargo's appearanceId and the owner's code
     * identify the target, and the same save snapshot as collectMyItem goes along.
     */
    public static void collectFriendItem(final RootStage rootStage, Cargo cargo, Slot slot, final Callback<HelpProcessRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        HelpProcessReq req = new HelpProcessReq();
        req.appearanceId = cargo.appearanceId;
        req.code = gameData.coreData.code;
        req.targetId = cargo.code;
        req.slotId = slot.slotId;
        req.itemId = slot.itemId;
        req.itemType = slot.itemType;
        req.itemAmount = slot.itemAmount;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.coreData = new CoreData(rootStage.gameData.coreData);
        req.targetType = rootStage.environment.getOS();
        // Save-snapshot building here matches collectMyItem step for step, including the throw for
        // unknown save modes.
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String json;
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            json = objectMapper.writeValueAsString(rootStage.gameData.userData);
            req.userData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onError();
            return;
        }
        try {
            String json;
            json = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
            if (saveMode == 0) {
                req.tiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else if (saveMode == 1) {
                req.islandTiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else {
                throw new IllegalStateException("GrokeEventDataManager:不正なセーブモード");
            }
            req.saveMode = saveMode;
            Logger.debug("HelpProcess:saveMode=" + saveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onError();
            return;
        }
        if (rootStage.gameData.homeData != null) {
            try {
                String json = rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData);
                req.homeData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onError();
                return;
            }
        }
        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        HelpProcess api = new HelpProcess("https://api.game-server.example/c/groke_event/help/other/process", req, gameData.sessionData) {
            @Override
            public void onSuccess(final HelpProcessRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Help results 1 through 4 count as success; only then is the point
                        // updated, again skipping a reported 0.
                        if (response.helpResult == 1 || response.helpResult == 2
                                || response.helpResult == 3 || response.helpResult == 4) {
                            if (response.currentPoint != 0) {
                                rootStage.gameData.sessionData.grokeEvent.point = response.currentPoint;
                            }
                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Asks others to help fill one of the player's slots, sending the save snapshot and whether a
     * video was watched. Help results 1 and 2 succeed; no session state is changed here.
     */
    public static void makeHelpRequest(final RootStage rootStage, Slot slot, boolean watchedVideo, final Callback<HelpRequestRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        HelpRequestReq req = new HelpRequestReq();
        req.code = gameData.coreData.code;
        req.slotId = slot.slotId;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();
        // Passed straight to the server; this method does not act on it.
        req.watched = watchedVideo;
        req.coreData = new CoreData(rootStage.gameData.coreData);
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String json;
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            json = objectMapper.writeValueAsString(rootStage.gameData.userData);
            req.userData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onError();
            return;
        }
        try {
            String json;
            json = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
            if (saveMode == 0) {
                req.tiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else if (saveMode == 1) {
                req.islandTiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else {
                throw new IllegalStateException("GrokeEventDataManager:不正なセーブモード");
            }
            req.saveMode = saveMode;
            Logger.debug("HelpRequest:saveMode=" + saveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onError();
            return;
        }
        if (rootStage.gameData.homeData != null) {
            try {
                String json = rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData);
                req.homeData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onError();
                return;
            }
        }
        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        HelpRequest api = new HelpRequest("https://api.game-server.example/c/groke_event/help/me/request", req, gameData.sessionData) {
            @Override
            public void onSuccess(final HelpRequestRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.helpResult == 1 || response.helpResult == 2) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Asks which social users currently have help available. The target ids are the deduplicated
     * union of recommended users, followers and followed users. On success the help list is stored
     * in the session for the local help helpers below.
     */
    public static void fetchSocialUsersHelpState(final RootStage rootStage, final Callback<HelpAvailableRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;

        HelpAvailableReq req = new HelpAvailableReq();
        req.code = gameData.coreData.code;

        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();
        ObjectSet<String> allSocialUserCodes = getAllSocialUsersCodes(rootStage.gameData);
        ObjectSet.ObjectSetIterator<String> objectKeys = allSocialUserCodes.iterator();
        // ObjectSet has no defined order, so targetIds can come out in any order.
        Array<String> array = objectKeys.toArray();
        req.targetIds = array.toArray(String.class);
        HelpAvailable api = new HelpAvailable("https://api.game-server.example/c/groke_event/help/other/availables", req, gameData.sessionData) {

            @Override
            public void onSuccess(final HelpAvailableRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the whole array. getCurrentHelpState and
                        // getHelpingUserDisplayPriority read it, so those answers reflect the
                        // latest fetch.
                        rootStage.gameData.sessionData.socialUserHelpState = response.helps;
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Merges three code sources into one ObjectSet, so a user appearing in several of them is
     * queried once.
     */
    private static ObjectSet<String> getAllSocialUsersCodes(GameData gameData) {
        ObjectSet<String> socialUserCodes = new ObjectSet<>();
        socialUserCodes.addAll(gameData.userData.social2_data.recommended_ids.toArray(new String[0]));
        socialUserCodes.addAll(gameData.sessionData.followerCodeArray);
        socialUserCodes.addAll(gameData.sessionData.followingCodeArray);

        return socialUserCodes;
    }

    /**
     * Returns the event's boss image region, falling back to a fixed default region when the
     * event's file name is not in the atlas. The atlas must already be loaded, since
     * AssetManager.get fails otherwise.
     */
    public static TextureAtlas.AtlasRegion getNormalBossAtlasRegion(RootStage rootStage) {
        TextureAtlas grokeAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT_BOSS, TextureAtlas.class);
        TextureAtlas.AtlasRegion specifiedAtlasRegion = grokeAtlas.findRegion(getGrokeEvent(rootStage.gameData).bossImageFilename);
        if (specifiedAtlasRegion == null) {
            specifiedAtlasRegion = grokeAtlas.findRegion("groke_event_groke_front");
        }
        return specifiedAtlasRegion;
    }

    /**
     * Same lookup and fallback as getNormalBossAtlasRegion, for the smile image.
     */
    public static TextureAtlas.AtlasRegion getSmileBossAtlasRegion(RootStage rootStage) {
        TextureAtlas grokeAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT_BOSS, TextureAtlas.class);
        TextureAtlas.AtlasRegion specifiedAtlasRegion = grokeAtlas.findRegion(getGrokeEvent(rootStage.gameData).smileImageFilename);
        if (specifiedAtlasRegion == null) {
            specifiedAtlasRegion = grokeAtlas.findRegion("groke_event_groke_smile");
        }
        return specifiedAtlasRegion;
    }

    /**
     * Records, for each code that has a current help state, its appearance id and slot ids in the
     * persisted known_groke_helping map. Codes without state are skipped, and an existing entry is
     * replaced.
     */
    public static void addKnownHelping(GameData gameData, Array<String> codes) {
        for (String code : codes) {
            GrokeEventData.HelpingSlotData data = new GrokeEventData.HelpingSlotData();
            GrokeEventHelp helpState = getCurrentHelpState(gameData, code);
            if (helpState != null) {
                data.appearance_id = helpState.appearanceId;
                for (int slotId : helpState.slotIds) {
                    data.slot_ids.add(slotId);
                }
                // From here on getNewHelpPassFilteredCodes treats this code as known, so it no
                // longer reports the user as new.
                gameData.userData.groke_event_data.known_groke_helping.put(code, data);
                gameData.sessionData.isModifySaveData = true;
            }
        }
    }

    /**
     * Linear search of the last fetched help states; the first matching code wins, and null is
     * returned when nothing was fetched or nothing matches.
     */
    private static GrokeEventHelp getCurrentHelpState(GameData gameData, String code) {
        if (gameData.sessionData.socialUserHelpState != null) {
            for (GrokeEventHelp help : gameData.sessionData.socialUserHelpState) {
                if (help.code.equals(code)) {
                    return help;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Reuses the list filter on a one-element array: size 1 means the user has help state and is
     * not yet known.
     */
    public static boolean isNewHelpingSocialUser(GameData gameData, String code) {
        return getNewHelpPassFilteredCodes(gameData, Array.with(code)).size == 1;
    }

    /**
     * Drops known-helping entries that no longer match the current help states according to
     * containsIn, and raises the save flag for each removal.
     */
    public static void removeFinishedKnownHelping(GameData gameData) {
        GrokeEventHelp[] currentHelp = gameData.sessionData.socialUserHelpState;
        // Iterates over a copy of the entries so removing keys from the map does not disturb the
        // loop.
        Set<Map.Entry<String, GrokeEventData.HelpingSlotData>> knownHelpingEntries = new HashSet<>(gameData.userData.groke_event_data.known_groke_helping.entrySet());
        for (Map.Entry<String, GrokeEventData.HelpingSlotData> knownHelpingEntry : knownHelpingEntries) {
            if (!containsIn(currentHelp, knownHelpingEntry)) {
                gameData.userData.groke_event_data.known_groke_helping.remove(knownHelpingEntry.getKey());
                gameData.sessionData.isModifySaveData = true;
            }
        }
    }

    /**
     * An entry is still current when a help state with the same code has the same appearance id
     * and all its slot ids appear in the saved list. Saved appearance 7 with slots [1,2,3] against
     * current 7 with [2,3] is kept. Current [2,4] fails on 4 and the entry is dropped; current
     * appearance 8 returns false at once.
     */
    private static boolean containsIn(GrokeEventHelp[] currentHelp, Map.Entry<String, GrokeEventData.HelpingSlotData> entry) {
        boolean contains = false;
        String code = entry.getKey();
        GrokeEventData.HelpingSlotData data = entry.getValue();
        for (GrokeEventHelp grokeEventHelp : currentHelp) {
            if (grokeEventHelp.code.equals(code)) {
                // A changed appearance id ends the search at the first matching code.
                if (grokeEventHelp.appearanceId != data.appearance_id) {
                    return contains;
                }
                if (isSubset(grokeEventHelp.slotIds, data.slot_ids)) {
                    return true;
                }
            }
        }
        return contains;
    }

    /**
     * Checks that every element of the array is in the list; an empty array gives true. Each int
     * is boxed to Integer, so List.contains compares by value.
     */
    private static boolean isSubset(int[] slotIds1, List<Integer> slotIds2) {
        boolean subset = false;
        for (int slotId1 : slotIds1) {
            if (!slotIds2.contains(slotId1)) {
                return subset;
            }
        }
        subset = true;
        return subset;
    }

    /**
     * True as soon as any user from the merged social sets has a help state but no known-helping
     * entry.
     */
    public static boolean existsNewHelpingUsers(GameData gameData) {
        boolean exists;
        ObjectSet<String> allSocialUserCodes = getAllSocialUsersCodes(gameData);
        for (String socialUserCode : allSocialUserCodes) {
            if (getCurrentHelpState(gameData, socialUserCode) != null && !gameData.userData.groke_event_data.known_groke_helping.keySet().contains(socialUserCode)) {
                exists = true;
                return exists;
            }
        }
        exists = false;
        return exists;
    }

    /**
     * The recommended ids are copied into a new Array and then filtered like the other lists.
     */
    public static Array<String> getNewHelpingRecommendedUsers(GameData gameData) {
        return getNewHelpPassFilteredCodes(gameData, new Array<>(gameData.userData.social2_data.recommended_ids.toArray(new String[0])));
    }

    /**
     * Combines both follower arrays without removing duplicates, so a code present in both can
     * appear twice in the result.
     */
    public static Array<String> getNewHelpingFollowers(GameData gameData) {
        Array<String> followerCodeArray = new Array<>();
        followerCodeArray.addAll(gameData.sessionData.followerCodeArray);
        followerCodeArray.addAll(gameData.sessionData.followerCodeArray2);
        return getNewHelpPassFilteredCodes(gameData, followerCodeArray);
    }

    public static Array<String> getNewHelpingFollowingUsers(GameData gameData) {
        return getNewHelpPassFilteredCodes(gameData, gameData.sessionData.followingCodeArray);
    }

    /**
     * Keeps the input order and returns only codes that have a current help state and no
     * known-helping entry; duplicates in the input stay duplicated.
     */
    private static Array<String> getNewHelpPassFilteredCodes(GameData gameData, Array<String> codes) {
        Array<String> result = new Array<>();
        Set<String> knownHelpingUserCodes = gameData.userData.groke_event_data.known_groke_helping.keySet();
        for (String code : codes) {
            if ((getCurrentHelpState(gameData, code) != null) && (!knownHelpingUserCodes.contains(code))) {
                result.add(code);
            }
        }
        return result;
    }

    /**
     * Priority is the code's index in the last fetched help array, lower meaning earlier. An
     * unknown code is logged and given Integer.MAX_VALUE so it sorts last. This expects help
     * states to have been fetched.
     */
    public static int getHelpingUserDisplayPriority(GameData gameData, String code) {
        int index;
        for (index = 0; index < gameData.sessionData.socialUserHelpState.length; index++) {
            GrokeEventHelp helpState = gameData.sessionData.socialUserHelpState[index];
            if (helpState.code.equals(code)) {
                return index;
            }
        }
        Logger.debug("警告：予測していない引数 at GrokeEventDataManager#getHelpingUserDisplayPriority");
        index = Integer.MAX_VALUE;
        return index;
    }

    /**
     * Same claim request as receiveRankingEventRankinReward, but the event id comes from the
     * caller instead of the session event.
     */
    public static void receiveRankingReward(final RootStage rootStage, String eventId, final Callback<GrokeEventReceiveRes> callback) {
        GrokeEventReceiveReq req = new GrokeEventReceiveReq();
        req.id = eventId;
        req.code = rootStage.gameData.coreData.code;

        GrokeEventReceive api = new GrokeEventReceive("https://api.game-server.example/c/groke_event/user/receive", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeEventReceiveRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] res) {
                super.onFailure(status, res);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Downloads the event's top image into memory and keeps the bytes in the session. A missing
     * event, an empty event id or an invalid URL calls onError directly, without posting a
     * request.
     */
    public static void downloadTopImage(final RootStage rootStage, final Callback<byte[]> callback) {
        GrokeEventRes event = getGrokeEvent(rootStage.gameData);
        if (event == null) {
            Logger.debug("Groke Event is null");
            callback.onError();
            return;
        }
        String eventId = event.id;
        GameData gameData = rootStage.gameData;
        final Environment environment = rootStage.environment;
        if (eventId != null && !eventId.isEmpty()) {
            // The image URL is chosen from the event by the session language.
            final String url = event.getImgUrl(gameData.sessionData.lang);
            if (!HttpUtil.isValidUrl(url)) {
                Logger.debug("Invalid top image url for groke event was dectected");
                callback.onError();
            } else {
                final OnMemoryDownloader downloader = new OnMemoryDownloader(url) {

                    @Override
                    public void onSuccess(byte[] bytes) {
                        // Null or empty bytes are handled as a failure, so callers never receive
                        // an empty image.
                        if (bytes != null && bytes.length != 0) {
                            environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("モランイベントトップ画像ダウンロード 成功");
                                    gameData.sessionData.grokeEventImage = bytes;
                                    callback.onSuccess(bytes);
                                }
                            });
                        } else {
                            // Routes to this object's own onFailure so all errors share one path;
                            // the -1001 status is only passed along and not read there.
                            onFailure(-1001, null);
                        }
                    }

                    @Override
                    public void onFailure(int status, byte[] response) {
                        environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug(String.format("モランイベントトップ画像ダウンロード 失敗 %s", url));
                                callback.onError();
                            }
                        });
                    }

                };
                rootStage.connectionManager.post(downloader);
            }
        } else {
            Logger.debug("Groke Event is empty. Skip download top image.");
            callback.onError();
        }
    }

    /**
     * Result hook for every request here. Server responses reach it on the game thread, while
     * checks that fail before a request is posted call onError directly on the caller's thread.
     */
    public interface Callback<T> {
        void onSuccess(T response);

        void onError();
    }
}
