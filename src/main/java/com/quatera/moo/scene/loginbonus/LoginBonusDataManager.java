/*
 * Builds and posts the login-bonus list, background-image and receive requests, and keeps what
 * comes back in the session data of GameData. Each network callback switches to the game thread
 * through Environment.runGameThread before it touches session data or calls the caller's Callback,
 * so results from the network reach callers only on that thread. A list fetch replaces the stored
 * bonus array, and an image download stores bytes keyed by bonus id. A receive call bundles
 * today's receivable day with snapshots of the core, user, tile and home save data. The nested
 * Callback reports either one success value or a failure with no details.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.loginbonus.LoginBonusList;
import com.quatera.moo.api.loginbonus.LoginBonusReceive;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.api.loginbonus.model.LoginBonusListReq;
import com.quatera.moo.api.loginbonus.model.LoginBonusListRes;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveReq;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveRes;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.HttpUtil;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;
import java.util.List;

public class LoginBonusDataManager {

    public static Array<LoginBonus> getLoginBonuses(GameData gameData) {
        return gameData.sessionData.loginBonuses;
    }

    public static void setLoginBonuses(GameData gameData, Array<LoginBonus> loginBonuses) {
        gameData.sessionData.loginBonuses = loginBonuses;
    }

    /**
     * Removal is by identity (the true flag), so only the exact LoginBonus instance held in the
     * array is dropped, not an equal copy; returns false when that instance is not present.
     */
    public static boolean removeLoginBonus(GameData gameData, LoginBonus loginBonus) {
        return getLoginBonuses(gameData).removeValue(loginBonus, true);
    }

    /**
     * Returns right after posting; the outcome reaches callback later on the game thread.
     */
    public static void fetchLoginBonus(final RootStage rootStage, final Callback<LoginBonusListRes> callback) {
        final LoginBonusList api = newLoginBonusList(rootStage, callback);
        rootStage.connectionManager.post(api);
    }

    private static LoginBonusList newLoginBonusList(final RootStage rootStage, final Callback<LoginBonusListRes> callback) {
        final GameData gameData = rootStage.gameData;
        final LoginBonusListReq req = new LoginBonusListReq();
        req.code = gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        return new LoginBonusList("https://api.example/c/login_bonus/list", req, gameData.sessionData) {
            @Override
            public void onSuccess(final LoginBonusListRes response) {
                // The superclass hooks run first on the network side; only the state change and
                // the caller's callback are deferred to the game thread.
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        final List<LoginBonus> loginBonusList = response.loginBonusList;
                        // The response List becomes a libGDX Array that replaces the stored one
                        // wholesale rather than merging, so any bonus missing from the response
                        // disappears locally.
                        final Array<LoginBonus> loginBonuses = Array.with(loginBonusList.toArray(new LoginBonus[0]));
                        setLoginBonuses(gameData, loginBonuses);
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] result) {
                super.onFailure(statusCode, result);

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
    }

    /**
     * Picks the background URL for the session language. A null or empty URL, or one rejected by
     * HttpUtil.isValidUrl, fails at once on the caller's thread before any request is posted,
     * while download outcomes arrive later on the game thread.
     */
    public static void downLoadImage(final RootStage rootStage, final LoginBonus loginBonus, final Callback<Void> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment environment = rootStage.environment;
        final String url = loginBonus.getBgUrl(gameData.sessionData.lang);
        if (url == null || url.length() == 0) {
            callback.onFailure();
            return;
        }

        if (!HttpUtil.isValidUrl(url)) {
            Logger.debug(String.format("Invalid top image url for login bonus was dectected: %s", url));
            callback.onFailure();
            return;
        }

        final OnMemoryDownloader onMemoryDownloader = new OnMemoryDownloader(url) {
            @Override
            public void onSuccess(final byte[] result) {
                // A null or empty body is sent to this object's own onFailure, so the caller sees
                // a single failure path and nothing is stored.
                if (result == null || result.length == 0) {
                    onFailure(-1001, null);
                } else {
                    environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(String.format("ログインボーナス背景画像ダウンロード 成功: %s", url));
                            // Keyed by bonus id, so a second download for the same id overwrites
                            // the earlier bytes; completeLoginBonusReceving clears this map.
                            gameData.sessionData.loginBonusImages.put(loginBonus.id, result);
                            callback.onSuccess(null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] result) {
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(String.format("ログインボーナス背景画像ダウンロード 失敗: %s", url));
                        callback.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(onMemoryDownloader);
    }

    /**
     * Does nothing when the bonus has no item receivable today. The entry id joins bonus id and
     * day: for example, bonus 7 on day 3 gives "login_bonusId=7,day=3".
     */
    public static void addLoginBonusIntoInbox(GameData gameData, LoginBonus loginBonus) {
        final LoginBonusItem todaysReceivableLoginBonusItem = LoginBonusManager.getTodaysReceivableLoginBonusItem(loginBonus);
        if (todaysReceivableLoginBonusItem != null) {
            final InfoData infoData = new InfoData();
            infoData.type = InfoData.Type.LOGIN_BONUS;
            infoData.id = "login_bonusId=" + loginBonus.id + ",day=" + String.valueOf(todaysReceivableLoginBonusItem.day);
            final Lang lang = gameData.sessionData.lang;
            infoData.title = loginBonus.getTitle(lang);
            infoData.note = todaysReceivableLoginBonusItem.getItemText(lang);
            infoData.rewardType = todaysReceivableLoginBonusItem.itemType;
            // A null or empty itemCode maps to reward id 0; a non-numeric code makes
            // Integer.parseInt throw NumberFormatException out of this method.
            if (todaysReceivableLoginBonusItem.itemCode != null && !todaysReceivableLoginBonusItem.itemCode.isEmpty()) {
                infoData.rewardId = Integer.parseInt(todaysReceivableLoginBonusItem.itemCode);
            } else {
                infoData.rewardId = 0;
            }
            infoData.rewardCount = todaysReceivableLoginBonusItem.itemValue;
            // Stored in whole seconds, truncated: 12,345 ms becomes 12.
            infoData.createDateTime = System.currentTimeMillis() / 1000;
            infoData.limitDateTime = 0;
            InfoManager.addLocalInfoData(gameData, infoData);
        }
    }

    /**
     * A null api means the request body could not be built. The failure still goes through
     * runGameThread, so every outcome reaches the callback on the game thread, the same as on the
     * network path.
     */
    public static void receiveLoginBonus(final RootStage rootStage, final LoginBonus loginBonus, final Callback<LoginBonusReceiveRes> callback) {
        final LoginBonusReceive api = newLoginBonusReceive(rootStage, loginBonus, callback);
        if (api == null) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
        } else {
            rootStage.connectionManager.post(api);
        }
    }

    private static LoginBonusReceive newLoginBonusReceive(
            final RootStage rootStage,
            final LoginBonus loginBonus,
            final Callback<LoginBonusReceiveRes> callback) {
        // Null here means a save-data block failed to serialize.
        final LoginBonusReceiveReq req = newLoginBonusReceiveReq(rootStage, loginBonus);
        if (req == null) {
            return null;
        }
        return new LoginBonusReceive("https://api.example/c/login_bonus/receive", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final LoginBonusReceiveRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] result) {
                super.onFailure(statusCode, result);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
    }

    private static LoginBonusReceiveReq newLoginBonusReceiveReq(RootStage rootStage, LoginBonus loginBonus) {
        final LoginBonusReceiveReq req = new LoginBonusReceiveReq();
        final GameData gameData = rootStage.gameData;
        req.code = gameData.coreData.code;
        req.loginBonusId = loginBonus.id;
        // Precondition: the bonus must have an item receivable today, because .day is read
        // straight from the lookup result.
        req.day = LoginBonusManager.getTodaysReceivableLoginBonusItem(loginBonus).day;
        req.uuid = gameData.localSaveData.uuid;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();
        // device_time is stamped in milliseconds on the live coreData before the CoreData for the
        // request is built from it, so the request and the live data both carry this time.
        gameData.coreData.device_time = System.currentTimeMillis();
        req.coreData = new CoreData(gameData.coreData);

        final ObjectMapper objectMapper = new ObjectMapper();
        String str;

        // userData
        try {
            // save_version is written into the live userData before serializing, so game state
            // changes even if the request later fails.
            gameData.userData.save_version = rootStage.environment.getAppVersion();
            str = objectMapper.writeValueAsString(gameData.userData);
            // Each save block follows the same pattern: JSON text, UTF-8 bytes, then zlib deflate.
            req.userData = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            return null;
        }

        // tiles
        try {
            str = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            final int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
            // Mode 0 fills tiles and mode 1 fills islandTiles. Any other mode throws
            // IllegalStateException, which the IOException handler does not catch, so it
            // propagates out through receiveLoginBonus.
            switch (saveMode) {
                case 0:
                    req.tiles = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
                    break;
                case 1:
                    req.islandTiles = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
                    break;
                default:
                    throw new IllegalStateException("LoginBonusDataManager:不正なセーブモード");
            }
            req.saveMode = saveMode;
            Logger.debug("LoginBonusReceive:saveMode=" + saveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            return null;
        }

        // homeData
        if (gameData.homeData != null) {
            try {
                str = rootStage.saveDataManager.homeDataToJson(gameData.homeData);
                req.homeData = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                return null;
            }
        }

        // details
        req.details = SaveDataManager.getApiDetailsCopy(gameData);

        return req;
    }

    /**
     * onSuccess carries the payload, which is null for Void callers. onFailure carries no status,
     * so a network error, a bad URL and a serialization failure look the same to the caller.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure();
    }
}
