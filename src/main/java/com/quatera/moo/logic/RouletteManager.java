/*
 * Manages the roulette feature: it loads the server's roulette list, runs spins paid with rubies
 * or tickets, and keeps related save data and event state in step. A spin first charges the player
 * and updates progress and ranking points in local game data. It then uploads a snapshot of user
 * data, tiles and home data with the spin request. The server reply is applied on the game thread:
 * the refreshed list is stored and the won items are passed to InfoManager before the caller's
 * callback runs. Other helpers prune stale progress and notification entries, record which
 * roulettes were displayed, and pick the active event.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.deco.RouletteList;
import com.quatera.moo.api.deco.RouletteRun;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.deco.model.RouletteListReq;
import com.quatera.moo.api.deco.model.RouletteListRes;
import com.quatera.moo.api.deco.model.RouletteReq;
import com.quatera.moo.api.deco.model.RouletteRes;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;

import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class RouletteManager {
    /**
     * Number of spins sent for a multiple run; it is also the progress increment for that run,
     * while its price comes from calcMultipleCost.
     */
    public static final int MULTI_ROULETTE_TIMES = 6;

    /**
     * Convenience overload for callers that need no completion hook; it passes a do-nothing
     * Runnable so later code can call run() without a null check.
     */
    public static void fetch(final RootStage rootStage) {
        fetch(rootStage, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Runs the same Runnable whether the request succeeds or fails, so the caller only learns that
     * the request finished.
     */
    public static void fetch(final RootStage rootStage, final Runnable onFinish) {
        fetch(rootStage, onFinish, onFinish);
    }

    /**
     * Requests the roulette list for this device and app build; the two callbacks are mutually
     * exclusive per request.
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        RouletteListReq req = new RouletteListReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();

        String url = "https://game-api.example/c/deco/rlist";
        RouletteList api = new RouletteList(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RouletteListRes response) {
                super.onSuccess(response);
                // The response arrives off the game thread, so session and user data are only
                // changed inside runGameThread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRouletteList(rootStage, response.rouletteList);
                        // Runs after the list update so pruning compares progress against the list
                        // just received.
                        removeOldRouletteInfo(rootStage, response.rouletteList);
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] response) {
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Replaces the session list with the server array, then sorts ascending by priority; for
     * priorities 3 and 1 the roulette with priority 1 comes first.
     */
    private static void updateRouletteList(final RootStage rootStage, Roulette[] rouletteList) {
        rootStage.gameData.sessionData.rouletteList.clear();
        rootStage.gameData.sessionData.rouletteList.addAll(rouletteList);
        Logger.debug("RouletteList:" + rootStage.gameData.sessionData.rouletteList.toString());
        rootStage.gameData.sessionData.rouletteList.sort(new Comparator<Roulette>() {
            @Override
            public int compare(Roulette o1, Roulette o2) {
                return o1.priority - o2.priority;
            }
        });
    }

    /**
     * Drops progress entries for roulettes that are still incomplete and no longer in the server
     * list; completed roulettes keep their progress even when absent from the list.
     */
    private static void removeOldRouletteInfo(RootStage rootStage, Roulette[] rouletteList) {
        Iterator<Map.Entry<String, Integer>> it = rootStage.gameData.userData.collection_data.roulette_progress.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> e = it.next();
            String id = e.getKey();
            if (!CollectionManager.isRouletteComplete(rootStage.gameData, id)) {
                boolean deleteFlag = true;
                for (Roulette roulette : rouletteList) {
                    if (id.equals(roulette.id)) {
                        deleteFlag = false;
                    }
                }
                if (deleteFlag) {
                    Logger.debug("remove roulette: " + id);
                    // Removal goes through the iterator, which is the supported way to delete
                    // entries while iterating the entry set.
                    it.remove();
                }
            }
        }
    }

    /**
     * A single spin is priced by calcSingleCost and charged in rubies.
     */
    public static void runSingle(final RootStage rootStage, Roulette roulette, RouletteCallback callback) {
        RouletteRunData data = new RouletteRunData(roulette, 1, calcSingleCost(roulette),
                RouletteRunData.CostType.RUBY);
        runInternal(rootStage, data, callback);
    }

    /**
     * The firstUnit price is used only when it is positive, not above unit, and the roulette has
     * not been executed yet; otherwise unit is charged. With unit 100 and firstUnit 50, the price
     * is 50 while executed is 0 and 100 afterwards; with firstUnit 150 it is always 100.
     */
    public static int calcSingleCost(final Roulette roulette) {
        return roulette.firstUnit <= 0 ? roulette.unit :
                roulette.unit < roulette.firstUnit ? roulette.unit :
                        roulette.executed != 0 ? roulette.unit : roulette.firstUnit;
    }

    public static void runMultiple(final RootStage rootStage, Roulette roulette, RouletteCallback callback) {
        RouletteRunData data = new RouletteRunData(roulette, MULTI_ROULETTE_TIMES, calcMultipleCost(roulette),
                RouletteRunData.CostType.RUBY);
        runInternal(rootStage, data, callback);
    }

    /**
     * The price is five times the unit price for MULTI_ROULETTE_TIMES spins, so with unit 100 six
     * spins cost 500 rubies.
     */
    public static int calcMultipleCost(final Roulette roulette) {
        return roulette.unit * 5;
    }

    /**
     * A ticket run records a ruby cost of 0; the tickets taken come from roulette.ticket in
     * runInternal.
     */
    public static void runTicket(final RootStage rootStage, Roulette roulette, RouletteCallback callback) {
        RouletteRunData data = new RouletteRunData(roulette, 1, 0, RouletteRunData.CostType.TICKET);
        runInternal(rootStage, data, callback);
    }

    /**
     * The charge, progress, ranking points and device time are applied to local data before any
     * network call. Serialization failures report onFailure and return without undoing those
     * changes.
     */
    private static void runInternal(final RootStage rootStage, final RouletteRunData data,
                                    final RouletteCallback callback) {
        // The cause tags the currency change with the roulette id.
        ApiCause cause = new ApiCause(ApiCause.CauseType.ROULETTE, "roulette_id=" + data.roulette.id);
        cause.id = data.roulette.id;
        switch (data.type) {
            case RUBY:
                UserDataManager.addRuby(rootStage.gameData, -data.ruby, cause);
                break;
            case TICKET:
                UserDataManager.addTicket(rootStage.gameData, TicketType.roulette, -data.roulette.ticket, cause);
                break;
            // This branch is reached only if a new CostType is added without a case here.
            default:
                callback.onFailure();
                return;
        }

        CollectionManager.addRouletteProgress(rootStage.gameData, data.roulette.id, data.count);
        // Runs before userData is serialized below, so the uploaded snapshot includes whatever
        // these calls changed.
        addRankingEventPoint(rootStage.gameData, data);

        // Set before coreData is placed into the request so the request carries the spin time.
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();

        final RouletteReq req = new RouletteReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.rouletteId = data.roulette.id;
        req.count = data.count;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();
        req.coreData = new CoreData(rootStage.gameData.coreData);
        ObjectMapper objectMapper = new ObjectMapper();
        String json;
        try {
            // save_version is stamped with the current app version before userData is written to
            // JSON.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            json = objectMapper.writeValueAsString(rootStage.gameData.userData);
            req.userData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
        } catch (IOException ex) {
            Logger.debug("userData parse error:", ex);
            callback.onFailure();
            return;
        }
        try {
            json = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            final int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
            // Mode 0 fills tiles and mode 1 fills islandTiles; any other mode throws
            // IllegalStateException. The exception is not an IOException, so it escapes this
            // method without calling the callback.
            if (saveMode == 0) {
                req.tiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else if (saveMode == 1) {
                req.islandTiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else {
                throw new IllegalStateException("RouletteManager:不正なセーブモード");
            }
            req.saveMode = saveMode;
            Logger.debug("Roulette:saveMode=" + saveMode);
        } catch (IOException ex) {
            Logger.debug("tiles parse error:", ex);
            callback.onFailure();
            return;
        }

        // Home data is optional; when it is null the request is sent without it.
        if (rootStage.gameData.homeData != null) {
            try {
                json = rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData);
                req.homeData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } catch (IOException ex) {
                Logger.debug("homeData parse error:", ex);
                callback.onFailure();
                return;
            }
        }

        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);

        RouletteRun api = new RouletteRun(buildUrl(data), req, rootStage.gameData.sessionData) {
            // Set by onFailure so that getResultState reports the call as a network error
            // afterwards.
            private boolean error = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState r = super.getResultState();
                // Keeps the original maintenance and retry information and only forces the
                // network-error flag when onFailure has already run.
                return new HttpClient.ResultState(r.isNetworkError() || error, r.getMaintenanceRes(), r.isRetry(), r.getRetryCount());
            }

            @Override
            public void onSuccess(RouletteRes response) {
                super.onSuccess(response);
                receive(rootStage, data, response, callback);
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                error = true;
                callback.onFailure();
            }
        };
        // Clears the receivable event point flag before posting; receive sets it again only when
        // the server returns a nonzero point.
        setGrokeEventPoint(rootStage.gameData, false);
        rootStage.connectionManager.post(api);
    }

    /**
     * Ruby runs keep the default path, and ticket runs use the ticket endpoint on the same host.
     */
    private static String buildUrl(RouletteRunData data) {
        String path = "c/deco/roulette"; // default
        switch (data.type) {
            case TICKET:
                path = "c/deco/roulettes/ticket";
                break;
            case RUBY:
                break;
        }

        return "https://game-api.example/" + path;
    }

    private static void receive(final RootStage rootStage, final RouletteRunData data,
                                final RouletteRes response, final RouletteCallback callback) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                // A zero grokeCurrentPoint leaves both the flag and the stored point unchanged.
                if (response.grokeCurrentPoint != 0) {
                    setGrokeEventPoint(rootStage.gameData, true);
                    rootStage.gameData.sessionData.grokeEvent.point = response.grokeCurrentPoint;
                }

                updateRouletteList(rootStage, response.rouletteList);
                // data.ruby is 0 for ticket runs; the caller's callback fires only after
                // InfoManager reports its own result.
                InfoManager.receiveRouletteDecos(rootStage, data.ruby, data.roulette, response.coupons, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(response.items);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Stores the ids of at most the first three roulettes in the priority-sorted session list.
     * With five roulettes, i counts 0, 1 and 2 before the loop breaks, and the rest are not
     * recorded.
     */
    public static void updateDisplayedRoulettes(RootStage rootStage) {
        rootStage.gameData.userData.displayed_roulettes.clear();
        int i = 0;
        for (Roulette r : rootStage.gameData.sessionData.rouletteList) {
            if (i > 2) {
                break;
            }
            rootStage.gameData.userData.displayed_roulettes.add(r.id);
            i++;
        }
        // Marks save data as changed so the cleared and refilled list is persisted.
        rootStage.gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Returns true for an empty list, and false as soon as one current roulette id is missing from
     * displayed_roulettes.
     */
    public static boolean isAllRoulettesDisplayed(GameData gameData) {
        boolean displayed = true;
        for (Roulette r : gameData.sessionData.rouletteList) {
            if (!gameData.userData.displayed_roulettes.contains(r.id)) {
                displayed = false;
                break;
            }
        }
        return displayed;
    }

    /**
     * Immutable description of one spin request: which roulette, how many spins, the ruby price (0
     * for tickets) and how it is paid.
     */
    private static class RouletteRunData {
        private final Roulette roulette;
        private final int count;
        private final int ruby;
        private final CostType type;

        private RouletteRunData(Roulette roulette, int count, int ruby, CostType type) {
            this.roulette = roulette;
            this.count = count;
            this.ruby = ruby;
            this.type = type;
        }

        private enum CostType {
            RUBY,
            TICKET
        }
    }

    private RouletteManager() {
    }

    /**
     * Stores the time for the roulette id, replacing any earlier value for the same id.
     */
    public static void updateNotifiedRoulettes(GameData gameData, String id, long time) {
        gameData.userData.notified_roulettes.put(id, time);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * An entry is removed when its roulette has left the session list, or when its stored time is
     * still in the future. Only entries whose time has passed for roulettes still listed are kept.
     */
    public static void removeNotNotifiedRoulette(GameData gameData) {
        Array<String> removes = new Array<String>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : gameData.userData.notified_roulettes.entrySet()) {
            String id = e.getKey();
            boolean held = false;
            for (Roulette r : gameData.sessionData.rouletteList) {
                if (id.equals(r.id)) {
                    held = true;
                    break;
                }
            }
            if (!held) {
                Logger.debug("RouletteNotification/Remove(ended) id:" + id);
                removes.add(id);
            } else {
                if (now < e.getValue()) {
                    Logger.debug("RouletteNotification/Remove(not notified) id:" + id);
                    removes.add(id);
                } else {
                    Logger.debug("RouletteNotification/Retain(notified) id:" + id);
                }
            }
        }
        // Ids are collected first and removed after the loop, so the map is not changed while its
        // entry set is being iterated.
        for (String id : removes) {
            gameData.userData.notified_roulettes.remove(id);
        }
        // Set even when nothing was removed.
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Ticket runs earn no ranking points; ruby runs add the same points to both the ranking score
     * and the event-point milestone.
     */
    private static void addRankingEventPoint(GameData gameData, RouletteRunData data) {
        if (data.type == RouletteRunData.CostType.TICKET) {
            return;
        }
        int points = getRankingEventPoint(gameData, data);
        long now = System.currentTimeMillis();
        RankingEventManager.addRankingPoint(gameData, now, points);
        RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, points, null);
    }

    /**
     * Always reads the RankingEvent values, whichever event is active: a count of 1 gives 20
     * points, and any other count, such as the six-spin run, gives 100.
     */
    private static int getRankingEventPoint(GameData gameData, RouletteRunData data) {
        return data.count == 1
                ? EventType.RankingEvent.getEventPointsByRunningSingle()
                : EventType.RankingEvent.getEventPointsByRunningMultile();
    }

    /**
     * The ranking event takes precedence: GrokeEvent is returned only when no ranking event is in
     * its EVENT phase, and None only when neither is active.
     */
    public static EventType getCurrentEvent(GameData gameData) {
        long currentTimeMillis = System.currentTimeMillis();
        return isRankingEventInSession(gameData, currentTimeMillis) ? EventType.RankingEvent
                : isGrokeEventInSession(gameData, currentTimeMillis) ? EventType.GrokeEvent
                : EventType.None;
    }

    private static boolean isRankingEventInSession(GameData gameData, long currentTimeMillis) {
        final RankingEventManager.RankingEventStatus rankingEventStatus
                = RankingEventManager.getEventStatus(gameData, currentTimeMillis);
        return rankingEventStatus == RankingEventManager.RankingEventStatus.EVENT;
    }

    /**
     * The event status is computed only after the unlock check passes; a locked event always
     * counts as not in session.
     */
    private static boolean isGrokeEventInSession(GameData gameData, long currentTimeMillis) {
        boolean result = false;
        if (GrokeEventManager.isUnlockedGrokeEvent(gameData)) {
            GrokeEventStatus grokeEventStatus
                    = GrokeEventManager.calcGrokeEventStatus(GrokeEventDataManager.getGrokeEvent(gameData));
            if (grokeEventStatus == GrokeEventStatus.EVENT) {
                result = true;
            }
        }
        return result;
    }

    public static boolean hasReceivableGrokeEventPoint(GameData gameData) {
        return gameData.sessionData.hasReceivableEventPoint;
    }


    /**
     * Receiving the point only clears the session flag; the stored point value is left as it is.
     */
    public static void receiveGrokeEventPoint(GameData gameData) {
        setGrokeEventPoint(gameData, false);
    }

    private static void setGrokeEventPoint(GameData gameData, boolean newValue) {
        gameData.sessionData.hasReceivableEventPoint = newValue;
    }

    /**
     * Each constant holds the points for a single run and for a multiple run; None gives 0 for
     * both.
     */
    public enum EventType {
        None(0, 0),
        RankingEvent(20, 100),
        GrokeEvent(40, 200);

        private int eventPointsRunningSingle;
        private int eventPointsRunningMultile;

        EventType(int eventPointsRunningSingle, int eventPointsRunningMultile) {
            this.eventPointsRunningSingle = eventPointsRunningSingle;
            this.eventPointsRunningMultile = eventPointsRunningMultile;
        }

        public int getEventPointsByRunningSingle() {
            return eventPointsRunningSingle;
        }

        public int getEventPointsByRunningMultile() {
            return eventPointsRunningMultile;
        }
    }

    /**
     * The result of a spin; onSuccess receives the items from the server response.
     */
    public interface RouletteCallback {
        void onSuccess(Item[] items);

        void onFailure();
    }
}
