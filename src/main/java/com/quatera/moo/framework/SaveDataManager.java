/*
 * Keeps the player's save data in step between the server and the device. For a new game, it
 * builds the initial tiles and user data, serializes them to UTF-8 JSON, zlib-deflates them and
 * posts a game-begin request. The returned code and uuid go into localSaveData, and a
 * session-begin request then chains into login, which inflates the server copy and parses it into
 * GameData. Each later save posts an update with user data, the tiles for the current save mode (0
 * main map, 1 island), optional home data and the pending API details. Login credentials are kept
 * on the device as encrypted JSON with a backup copy, and every outcome is reported through
 * SaveDataCallback.
 */
package com.quatera.moo.framework;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.zafarkhaja.semver.Version;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.user.GameBegin;
import com.quatera.moo.api.user.Login;
import com.quatera.moo.api.user.RubyInfo;
import com.quatera.moo.api.user.SessionBegin;
import com.quatera.moo.api.user.Update;
import com.quatera.moo.api.user.model.GameBeginReq;
import com.quatera.moo.api.user.model.GameBeginRes;
import com.quatera.moo.api.user.model.LoginReq;
import com.quatera.moo.api.user.model.LoginRes;
import com.quatera.moo.api.user.model.RubyInfoReq;
import com.quatera.moo.api.user.model.RubyInfoRes;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.SessionBeginRes;
import com.quatera.moo.api.user.model.UpdateReq;
import com.quatera.moo.api.user.model.UpdateRes;
import com.quatera.moo.component.dialog.ForceUpdateDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.StorageUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.ZlibUtils;
import com.quatera.moo.scene.ruby.UpdateNoRepeat;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

public class SaveDataManager {
    /**
     * Relative path passed to StorageUtil for both the main and the backup load and save.
     */
    private static final String LOCAL_SAVE_FILE_PATH = "save/savedata.dat";

    /**
     * One mapper shared by every to-JSON and from-JSON helper below. The login failure handler
     * builds its own mapper for error bodies.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Locks on the list itself, the same monitor getApiDetailsCopy takes. A detail added from
     * another thread therefore lands either in the current drained snapshot or in the next one.
     */
    public static void addApiDetails(GameData gameData, ApiDetail detail) {
        synchronized (gameData.sessionData.apiDetails) {
            gameData.sessionData.apiDetails.add(detail);
        }
    }

    /**
     * Drains the pending details. It snapshots them into an array, wraps that as a fixed-size list
     * and clears the shared list, all under one lock, so nothing added between the copy and the
     * clear is lost. Each update request calls this once, so each detail is sent once.
     */
    public static List<ApiDetail> getApiDetailsCopy(GameData gameData) {
        synchronized (gameData.sessionData.apiDetails) {
            List<ApiDetail> details = Arrays.asList(gameData.sessionData.apiDetails.toArray(ApiDetail.class));
            gameData.sessionData.apiDetails.clear();
            return details;
        }
    }

    /**
     * Creates a brand-new account. It resets user data, builds tiles from the map data, serializes
     * both and posts game-begin. On success it writes the code and uuid to the local file with a
     * backup before logging in. Any conversion or write error reports -1 and sends nothing
     * further.
     */
    public void beginGame(RootStage rootStage, final SaveDataCallback callback) {
        UserDataManager.initUserData(rootStage.gameData);

        String jsonTiles;
        try {
            TileUtil.initTileWithMapData(rootStage.gameData);
            jsonTiles = tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException ex) {
            Logger.debug("convert error tiles:", ex);
            callback.onFailure(-1);
            return;
        }

        String jsonUserData;
        try {
            // Stamping save_version before serializing means the server copy records the app
            // version that wrote it. isValidSaveDataVersion later compares against this value.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            jsonUserData = userDataToJson(rootStage.gameData.userData);
        } catch (IOException ex) {
            Logger.debug("convert error userData", ex);
            callback.onFailure(-1);
            return;
        }

        GameBeginReq req = new GameBeginReq();
        req.os = rootStage.environment.getOS();
        req.osDetail = rootStage.environment.getOsDetail();
        req.lang = rootStage.gameData.sessionData.lang;
        req.clientVersion = rootStage.environment.getAppVersion();
        // Both payloads are UTF-8 JSON compressed with ZlibUtils.deflate. Login inflates the same
        // format back.
        req.tiles = ZlibUtils.deflate(jsonTiles.getBytes(ApiConstants.UTF8));
        req.userdata = ZlibUtils.deflate(jsonUserData.getBytes(ApiConstants.UTF8));

        final GameBegin gameBegin = new GameBegin("https://api.example/x/user/begin", req) {
            @Override
            public void onSuccess(GameBeginRes res) {
                super.onSuccess(res);
                // The code and uuid must be set before sessionAndLogin, because
                // createLoginSessionBegin and login read them from localSaveData.
                rootStage.gameData.localSaveData.code = res.code;
                rootStage.gameData.localSaveData.uuid = res.uuid;
                try {
                    saveLocalData(rootStage.gameData.localSaveData, true);
                } catch (Exception ex) {
                    Logger.debug("save fail", ex);
                    callback.onFailure(-1);
                    return;
                }
                // Login runs only after the credentials are persisted. If the write fails, the
                // flow stops at -1 instead of logging in with unsaved credentials.
                sessionAndLogin(rootStage, callback);
            }

            @Override
            public void onFailure(int code, byte[] res) {
                super.onFailure(code, res);
                callback.onFailure(code);
            }
        };

        rootStage.connectionManager.post(gameBegin);
    }

    /**
     * Follows the same begin request as beginGame but stops once the server answers. It stores the
     * code and uuid in memory only, with no local file write and no login. Both callbacks are
     * moved onto the game thread through runGameThread.
     */
    public void createUserForModelChange(final RootStage rootStage, final SaveDataCallback callback) {
        UserDataManager.initUserData(rootStage.gameData);

        String jsonTiles = createInitedTile(rootStage);
        // The helpers return "" when an IOException occurs. Jackson never writes an empty string
        // for an array or object, so an empty result can only mean failure.
        if (jsonTiles.isEmpty()) {
            callback.onFailure(-1);
            return;
        }

        String jsonUserData = createInitedUserData(rootStage);
        if (jsonUserData.isEmpty()) {
            callback.onFailure(-1);
            return;
        }

        GameBeginReq gameBeginReq = createGameBeginRequest(rootStage, jsonTiles, jsonUserData);

        final GameBegin gameBegin = new GameBegin("https://api.example/x/user/begin", gameBeginReq) {
            @Override
            public void onSuccess(final GameBeginRes res) {
                super.onSuccess(res);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.localSaveData.code = res.code;
                        rootStage.gameData.localSaveData.uuid = res.uuid;
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] res) {
                super.onFailure(code, res);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code);
                    }
                });
            }
        };

        rootStage.connectionManager.post(gameBegin);
    }

    /**
     * Repeats the tile setup from beginGame but swallows the IOException and returns "". The
     * caller detects the failure by checking for an empty string.
     */
    private String createInitedTile(RootStage rootStage) {
        String jsonTiles;
        try {
            TileUtil.initTileWithMapData(rootStage.gameData);
            jsonTiles = tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException ex) {
            Logger.debug("convert error tiles:", ex);
            jsonTiles = "";
        }
        return jsonTiles;
    }

    private String createInitedUserData(RootStage rootStage) {
        // Starts as "" so the catch path returns an empty string, which marks the failure for the
        // caller.
        String jsonUserData = "";
        try {
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            jsonUserData = userDataToJson(rootStage.gameData.userData);
        } catch (IOException ex) {
            Logger.debug("convert error userData", ex);
        }
        return jsonUserData;
    }

    /**
     * Fills the request from the environment and the session language. Both JSON payloads are
     * deflated from their UTF-8 bytes.
     */
    private GameBeginReq createGameBeginRequest(RootStage rootStage, String jsonTiles, String jsonUserData) {
        GameBeginReq req = new GameBeginReq();
        req.os = rootStage.environment.getOS();
        req.osDetail = rootStage.environment.getOsDetail();
        req.lang = rootStage.gameData.sessionData.lang;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.tiles = ZlibUtils.deflate(jsonTiles.getBytes(ApiConstants.UTF8));
        req.userdata = ZlibUtils.deflate(jsonUserData.getBytes(ApiConstants.UTF8));

        return req;
    }

    /**
     * Queues the session request with chain, whereas loadSaveData starts the same request with
     * post.
     */
    private void sessionAndLogin(final RootStage rootStage, final SaveDataCallback callback) {
        SessionBegin sessionBegin = createLoginSessionBegin(rootStage, callback);
        rootStage.connectionManager.chain(sessionBegin);
    }

    /**
     * Logs in with the stored code and uuid. On success it replaces coreData, userData, tiles and
     * island tiles in that order. A parse failure reports -1 and returns at once, so any fields
     * assigned before it keep their new values.
     */
    private void login(final RootStage rootStage, SessionBeginRes session, final SaveDataCallback callback) {
        LoginReq req = new LoginReq();
        req.code = rootStage.gameData.localSaveData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();
        req.deviceTime = System.currentTimeMillis();
        req.osDetail = rootStage.environment.getOsDetail();
        req.lang = rootStage.gameData.sessionData.lang;

        Login login = new Login("https://api.example/c/user/login", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(LoginRes res) {
                super.onSuccess(res);
                rootStage.gameData.coreData = new CoreData(res.coreData);
                try {
                    byte[] bytes = ZlibUtils.inflate(res.userData);
                    String jsonUser = new String(bytes, ApiConstants.UTF8);
                    rootStage.gameData.userData = SaveDataManager.this.userDataFromJson(jsonUser);
                } catch (DataFormatException | IOException e) {
                    Logger.debug("parse error userData:", e);
                    callback.onFailure(-1);
                    return;
                }

                try {
                    byte[] bytes = ZlibUtils.inflate(res.tiles);
                    String jsonTiles = new String(bytes, ApiConstants.UTF8);
                    rootStage.gameData.tiles = SaveDataManager.this.tileDataFromJson(jsonTiles);
                } catch (DataFormatException | IOException e) {
                    Logger.debug("parse error tiles", e);
                    callback.onFailure(-1);
                    return;
                }

                // Island tiles are optional. A null or empty array sets nyoroIslandTiles to null,
                // so getCurrentSaveTargetTiles returns null while save mode 1 is active.
                if (res.islandTiles != null && res.islandTiles.length != 0) {
                    try {
                        byte[] bytes = ZlibUtils.inflate(res.islandTiles);
                        String jsonTiles = new String(bytes, ApiConstants.UTF8);
                        rootStage.gameData.nyoroIslandTiles = SaveDataManager.this.tileDataFromJson(jsonTiles);
                    } catch (DataFormatException | IOException e) {
                        Logger.debug("parse error tiles", e);
                        callback.onFailure(-1);
                        return;
                    }
                } else {
                    rootStage.gameData.nyoroIslandTiles = null;
                }

                // Every session value set below comes after this clear, so none of them is wiped
                // by it.
                rootStage.gameData.sessionData.clear();

                try {
                    rootStage.gameData.sessionData.rubyHolder.load(res);
                } catch (Exception ex) {
                    Logger.debug("ruby.json load error:", ex);
                    callback.onFailure(-1);
                    return;
                }

                InfoManager.refreshMailList(rootStage.gameData, res.mailList);

                // Accepts 30 to 120 seconds inclusive. For example, 45 is kept, while 20 or 150
                // falls back to 30.
                boolean isNomalValue = 30 <= res.updateInterval && res.updateInterval <= 120;
                if (isNomalValue) {
                    rootStage.gameData.sessionData.updateIntervalSec = res.updateInterval;
                } else {
                    rootStage.gameData.sessionData.updateIntervalSec = 30;
                }

                // created_time and last_charge are written into localSaveData and then persisted
                // with a backup. The boolean result of saveLocalData is not checked, so a failed
                // write does not fail the login.
                rootStage.gameData.localSaveData.created_time = res.createdTime;
                rootStage.gameData.localSaveData.last_charge = res.lastCharged;
                saveLocalData(rootStage.gameData);

                rootStage.gameData.sessionData.minimumVersion = res.minimumVersion;

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, byte[] res) {
                super.onFailure(code, res);
                // A null body becomes "". That string fails to parse, which leaves the freshly
                // constructed ErrorRes in place.
                String resJson = "";
                if (res != null) {
                    resJson = new String(res, ApiConstants.UTF8);
                }
                ObjectMapper mapper = new ObjectMapper();
                ErrorRes errRes = new ErrorRes();
                try {
                    errRes = mapper.readValue(resJson, ErrorRes.class);
                } catch (IOException e) {
                    Logger.debug("Json parse error. json[" + resJson + "]");
                }

                if (errRes.code != null) {
                    // Code "98" queues a message dialog and code "91" queues the force-update
                    // dialog, both on the game thread. Any other code only reaches the callback.
                    // callback.onFailure runs right after the dialog is queued, not after it
                    // closes.
                    switch (errRes.code) {
                        case "98": {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    String title = LocalizeHolder.INSTANCE.getText("n47title", "");
                                    String content = LocalizeHolder.INSTANCE.getText("n47content", "");

                                    final MessageDialog dialog = new MessageDialog(rootStage, title, content) {
                                        @Override
                                        public void onOk() {
                                        }
                                    };
                                    dialog.showQueue();
                                }
                            });
                            break;
                        }
                        case "91": {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    ForceUpdateDialog dialog = new ForceUpdateDialog(rootStage);
                                    dialog.showQueue();
                                }
                            });
                            break;
                        }
                    }
                }
                callback.onFailure(code);
            }
        };

        rootStage.connectionManager.chain(login);
    }


    /**
     * Logs in with credentials already held in localSaveData: session-begin first, then login. On
     * success, GameData holds the server copy.
     */
    public void loadSaveData(final RootStage rootStage, final SaveDataCallback callback) {
        SessionBegin sessionBegin = createLoginSessionBegin(rootStage, callback);
        rootStage.connectionManager.post(sessionBegin);
    }

    /**
     * The session request carries only the stored code. On success it hands off to login with the
     * same callback; on failure it passes the request's code to the callback.
     */
    private SessionBegin createLoginSessionBegin(final RootStage rootStage, final SaveDataCallback callback) {
        SessionBeginReq req = new SessionBeginReq();
        req.code = rootStage.gameData.localSaveData.code;

        SessionBegin sessionBegin = new SessionBegin("https://api.example/x/user/session", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(SessionBeginRes res) {
                super.onSuccess(res);
                SaveDataManager.this.login(rootStage, res, callback);
            }

            @Override
            public void onFailure(int code, byte[] res) {
                super.onFailure(code, res);
                callback.onFailure(code);
            }
        };
        return sessionBegin;
    }

    /**
     * Sends a save with a callback that ignores both outcomes.
     */
    public void sendSaveData(RootStage rootStage) {
        sendSaveData(rootStage, new SaveDataCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Has three outcomes. Suspension fails with SUSPEND_SENDING. Having nothing modified succeeds
     * immediately without any network call. Otherwise the save goes through update.
     */
    public void sendSaveData(RootStage rootStage, final SaveDataCallback callback) {
        if (rootStage.gameData.sessionData.isSuspensionSaveData) {
            Logger.debug("セーブデータ送信一時停止中");
            callback.onFailure(ApiConstants.SUSPEND_SENDING);
            return;
        }
        if (!rootStage.gameData.sessionData.isModifySaveData) {
            Logger.debug("セーブデータ送信しない isModifySaveData false");
            callback.onSuccess();
            return;
        } else {
            update(rootStage, callback);
        }
    }

    /**
     * Serializes user data and the current-mode tiles, builds the update request and posts it.
     * Each serialization error reports -1 before any request state or session flag is touched.
     */
    private void update(final RootStage rootStage, final SaveDataCallback callback) {
        String jsonUserData;
        try {
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            jsonUserData = userDataToJson(rootStage.gameData.userData);
        } catch (IOException ex) {
            Logger.debug("convert error userData:", ex);
            // A serialization error is reported through the callback, and isModifySaveData
            // stays true.
            callback.onFailure(-1);
            return;
        }

        String jsonTiles;
        try {
            // The tile grid depends on the save mode: gameData.tiles for 0, nyoroIslandTiles for
            // 1.
            jsonTiles = tileDataToJson(getCurrentSaveTargetTiles(rootStage.gameData));
        } catch (IOException ex) {
            Logger.debug("convert error tiles:", ex);
            callback.onFailure(-1);
            return;
        }

        // The send time is stamped on the live coreData before it is copied into the request, so
        // the copy carries that time.
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();

        UpdateReq req = new UpdateReq();
        req.code = rootStage.gameData.localSaveData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();
        req.coreData = new CoreData(rootStage.gameData.coreData);
        req.userData = ZlibUtils.deflate(jsonUserData.getBytes(ApiConstants.UTF8));
        setupTile(req, jsonTiles, rootStage.gameData);
        req.saveMode = getCurrentSaveMode(rootStage.gameData);
        // API details are drained here. The request is the only place that holds them from this
        // point on.
        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        Logger.debug("Update:saveMode=" + req.saveMode);

        // homeData
        if (rootStage.gameData.homeData != null) {
            String jsonHomeData;
            try {
                jsonHomeData = homeDataToJson(rootStage.gameData.homeData);
                req.homeData = ZlibUtils.deflate(jsonHomeData.getBytes(ApiConstants.UTF8));
            } catch (IOException ex) {
                Logger.debug("convert error homeData:", ex);
                callback.onFailure(-1);
                return;
            }
        }

        // An empty token tells the server the device token has not changed.
        req.deviceToken = getDeviceToken(rootStage);
        req.eventData = rootStage.gameData.userData.event_data;
        // req.eventData refers to the same object as userData.event_data. Setting its type to 0
        // therefore also changes the player's in-memory event data.
        req.eventData.type = 0;
        req.rankingEventData = rootStage.gameData.userData.ranking_event_data;

        Update update = new Update("https://api.example/c/user/update", req, rootStage.gameData.sessionData) {
            // Set by onFailure and folded into getResultState, so a failed request reports a
            // network error even when the transport succeeded. The maintenance response, retry
            // flag and retry count pass through unchanged.
            private boolean isError = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState r = super.getResultState();
                return new HttpClient.ResultState(r.isNetworkError() || isError, r.getMaintenanceRes(), r.isRetry(), r.getRetryCount());
            }

            @Override
            public void onSuccess(final UpdateRes response) {
                super.onSuccess(response);
                Logger.debug("Succeeded to send save data");
                // Mail refresh, the success timestamp and achievement processing all run on the
                // game thread, before the caller's onSuccess.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoManager.refreshMailList(rootStage.gameData, response.mailList);
                        rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = System.currentTimeMillis();
                        //　成功した場合のみ実績達成処理
                        final PlatformServiceManager platformServiceManager = rootStage.getEnvironment().getPlatformServiceManager();
                        if (platformServiceManager.shouldAchieve()) {
                            platformServiceManager.achieve();
                        }
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(int code, byte[] res) {
                super.onFailure(code, res);
                Logger.debug("Failed to send save data");
                // -1 marks that no successful send has happened since the last attempt. Only
                // onSuccess sets a real time.
                rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1L;
                isError = true;
                callback.onFailure(code);
            }
        };

        // The modified flag is cleared before posting, so any change made while the request is in
        // flight sets it again and causes another send. The ranking pointChanged flag and the
        // success timestamp are reset at the same point.
        rootStage.gameData.sessionData.isModifySaveData = false;
        rootStage.gameData.userData.ranking_event_data.pointChanged = false;
        rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1L;
        rootStage.connectionManager.post(update);
    }

    /**
     * Returns "" when the environment token equals the one stored in userData, so an unchanged
     * token is not resent. Otherwise it records the new token through UserDataManager and returns
     * it. userData.deviceToken must be non-null, because equals is called on it.
     */
    private String getDeviceToken(final RootStage rootStage) {
        String deviceToken = rootStage.environment.getDeviceToken();

        if (rootStage.gameData.userData.deviceToken.equals(deviceToken)) {
            deviceToken = ""; // 送信しない
        } else {
            Logger.debug("New device token: " + deviceToken);
            UserDataManager.setDeviceToken(rootStage.gameData, deviceToken);
        }
        return deviceToken;
    }

    /**
     * Refreshes the ruby balance. If there are unsent changes, it first posts an UpdateNoRepeat
     * with the same contents as update and queries rubies only after that succeeds. Otherwise it
     * queries rubies directly.
     */
    public void updateRubyInfo(final RootStage rootStage, final SaveDataCallback callback) {
        rootStage.loadingLayer.showAndInitWaitMode();
        // The loading layer is shown before this check; the early returns below on
        // serialization errors hide it and report the failure through the callback.
        if (rootStage.gameData.sessionData.isModifySaveData) {
            String jsonUserData;
            try {
                rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
                jsonUserData = userDataToJson(rootStage.gameData.userData);
            } catch (IOException ex) {
                Logger.debug("convert error userData:", ex);
                failRubyInfo(rootStage, callback);
                return;
            }

            String jsonTiles;
            try {
                jsonTiles = tileDataToJson(getCurrentSaveTargetTiles(rootStage.gameData));
            } catch (IOException ex) {
                Logger.debug("convert error tiles:", ex);
                failRubyInfo(rootStage, callback);
                return;
            }

            // Home data is serialized before the request is built. A failure therefore exits
            // before the modified flag or the API details are touched.
            String homeData = null;
            if (rootStage.gameData.homeData != null) {
                try {
                    homeData = homeDataToJson(rootStage.gameData.homeData);
                } catch (IOException ex) {
                    Logger.debug("convert error homeData:", ex);
                    failRubyInfo(rootStage, callback);
                    return;
                }
            }

            rootStage.gameData.coreData.device_time = System.currentTimeMillis();

            UpdateReq updateReq = new UpdateReq();
            updateReq.code = rootStage.gameData.localSaveData.code;
            updateReq.uuid = rootStage.gameData.localSaveData.uuid;
            updateReq.targetType = rootStage.environment.getOS();
            updateReq.clientVersion = rootStage.environment.getAppVersion();
            updateReq.coreData = new CoreData(rootStage.gameData.coreData);
            updateReq.userData = ZlibUtils.deflate(jsonUserData.getBytes(ApiConstants.UTF8));
            setupTile(updateReq, jsonTiles, rootStage.gameData);
            updateReq.saveMode = getCurrentSaveMode(rootStage.gameData);
            Logger.debug("Update:saveMode=" + updateReq.saveMode);
            if (homeData != null) {
                updateReq.homeData = ZlibUtils.deflate(homeData.getBytes(ApiConstants.UTF8));
            }
            // Drains the API details, just as update does, so they travel with this request only.
            updateReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);

            UpdateNoRepeat updateNoRepeat = new UpdateNoRepeat(rootStage, "https://api.example/c/user/update", updateReq, rootStage.gameData.sessionData, new SaveDataCallback() {
                // 正常時の処理
                @Override
                public void onSuccess() {
                    // The ruby query starts only after the save succeeds, so the balance it reads
                    // reflects the data just sent.
                    updateRubyInfoInner(rootStage, callback);
                }
                // 異常時の処理
                @Override
                public void onFailure(int code) {
                    callback.onFailure(code);
                }
            });
            // Cleared before posting, as in update, so changes made during the request are sent on
            // a later save.
            rootStage.gameData.sessionData.isModifySaveData = false;
            rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1l;
            rootStage.connectionManager.post(updateNoRepeat);
        } else {
            updateRubyInfoInner(rootStage, callback);
        }
    }

    /**
     * Passes the failure as the runnable to hideWaitTime. The callback receives -1 only after the
     * loading layer's hide has run.
     */
    private void failRubyInfo(RootStage rootStage, final SaveDataCallback callback) {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1);
            }
        });
    }

    /**
     * Queries rubies with the stored code and uuid. On the game thread it copies only ruby and
     * freeRuby into coreData, then hides the loading layer and calls back. Failures take the same
     * hide-then-callback path with the request's code.
     */
    private void updateRubyInfoInner(RootStage rootStage, final SaveDataCallback callback) {
        RubyInfoReq req = new RubyInfoReq();
        req.code = rootStage.gameData.localSaveData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;

        RubyInfo rubyInfo = new RubyInfo("https://api.example/c/user/ruby", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RubyInfoRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.coreData.ruby = response.coreData.ruby;
                        rootStage.gameData.coreData.freeRuby = response.coreData.freeRuby;
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] res) {
                super.onFailure(code, res);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(code);
                            }
                        });
                    }
                });
            }
        };
        rootStage.connectionManager.post(rubyInfo);
    }

    private String userDataToJson(UserData userData) throws IOException {
        return objectMapper.writeValueAsString(userData);
    }

    private UserData userDataFromJson(String json) throws IOException {
        return objectMapper.readValue(json, UserData.class);
    }

    /**
     * Copies the grid into a new array sized from tiles.length and tiles[0].length, so tiles must
     * be non-null and have at least one row. Rows are assumed to be at least as long as the first.
     * Only non-null tiles whose blocker is 0 are copied; every other cell is written as JSON null.
     * For example, a tile at [1][2] with blocker 5 is serialized as null.
     */
    public String tileDataToJson(TileData[][] tiles) throws IOException {
        // コピー保存
        TileData[][] saveTile = new TileData[tiles.length][tiles[0].length];
        for (int y = 0; y < saveTile.length; y++) {
            for (int x = 0; x < saveTile[y].length; x++) {
                TileData td = tiles[y][x];
                if (td != null) {
                    if (td.blocker == 0) { // blockerが0のタイルのみコピー
                        saveTile[y][x] = new TileData(tiles[y][x]);
                    }
                }
            }
        }
        return objectMapper.writeValueAsString(saveTile);
    }

    private TileData[][] tileDataFromJson(String json) throws IOException {
        return objectMapper.readValue(json, new TypeReference<TileData[][]>() {
        });
    }

    /**
     * Temporarily swaps homeData.rooms for copies built through copyClearBlocker under the same
     * keys, then serializes. The finally block puts the original map back even if serialization
     * throws, so the live data is never left holding the copies.
     */
    public String homeDataToJson(HomeData homeData) throws IOException {
        Map<Integer, HomeRoomData> backupRooms = homeData.rooms;
        Map<Integer, HomeRoomData> saveRooms = new HashMap<>();
        for (Map.Entry<Integer, HomeRoomData> e : backupRooms.entrySet()) {
            HomeRoomData saveRoom = new HomeRoomData(e.getKey());
            saveRoom.copyClearBlocker(e.getValue());
            saveRooms.put(e.getKey(), saveRoom);
        }
        homeData.rooms = saveRooms;
        try {
            return objectMapper.writeValueAsString(homeData);
        } finally {
            homeData.rooms = backupRooms;
        }
    }

    public HomeData homeDataFromJson(String json) throws IOException {
        return objectMapper.readValue(json, HomeData.class);
    }

    private String localSaveDataToJson(LocalSaveData localSaveData) throws IOException {
        return objectMapper.writeValueAsString(localSaveData);
    }

    private LocalSaveData localSaveDataFromJson(String json) throws IOException {
        return objectMapper.readValue(json, LocalSaveData.class);
    }


    /**
     * Never throws. It tries the main file, then the backup, and finally creates a fresh
     * LocalSaveData and saves it with a backup. A failure of that last write is only logged, and
     * the fresh object is still returned.
     */
    public LocalSaveData getLocalSaveData() {
        LocalSaveData local;
        try {
            local = getLocalSaveDataInner();
        } catch (Exception e) {
            Logger.debug("Cannot load local savedata:");
            local = new LocalSaveData();
            try {
                saveLocalData(local, true);
            } catch (Exception ex) {
                Logger.debug("error save local savedata:", ex);
            }
        }
        return local;
    }

    /**
     * If the backup read also fails, its exception propagates to getLocalSaveData, which falls
     * back to a fresh object.
     */
    private LocalSaveData getLocalSaveDataInner() throws Exception {
        LocalSaveData result;
        try {
            // ノーマルの読み込み
            result = getLocalData(false);
            Logger.debug("load from savedata.dat");
        } catch (Exception ex) {
            // バックアップの読み込み
            result = getLocalData(true);
            Logger.debug("load from savedata.dat.bk:", ex);
            saveLocalData(result, false); // 本保存だけする.
        }

        return result;
    }

    /**
     * Loads the raw bytes from the main or backup location and decrypts them with AES in CFB mode
     * without padding, using the fixed local key. It then decodes the result as UTF-8 JSON. An
     * exception at any step propagates to the caller.
     */
    private LocalSaveData getLocalData(boolean isLoadBackup) throws Exception {
        byte[] data;
        if (isLoadBackup) {
            data = StorageUtil.loadFromBackup(LOCAL_SAVE_FILE_PATH);
        } else {
            data = StorageUtil.load(LOCAL_SAVE_FILE_PATH);
        }

        byte[] decodedData = CryptoUtil.decryptByAesCfbNoPadding(data, Constants.LOCAL_SAVE_KEY);
        final String json = new String(decodedData, "UTF-8");
        final LocalSaveData savedata = localSaveDataFromJson(json);
        return savedata;
    }


    /**
     * Wraps the throwing overload, always using the backup, and turns any exception into a false
     * result.
     */
    public boolean saveLocalData(GameData gameData) {
        boolean success = true;
        try {
            saveLocalData(gameData.localSaveData, true);
        } catch (Exception ex) {
            Logger.debug("error save local save data:", ex);
            success = false;
        }
        return success;
    }

    /**
     * The exact inverse of getLocalData: JSON, then UTF-8 bytes, then AES-CFB encryption with the
     * same key. With isUseBackup true, StorageUtil.createBackupAndSave handles the write; with
     * false, only the main file is written.
     */
    private void saveLocalData(LocalSaveData localData, boolean isUseBackup) throws Exception {
        final String json = localSaveDataToJson(localData);

        byte[] data = json.getBytes("UTF-8");
        byte[] encData = CryptoUtil.encryptByAesCfbNoPadding(data, Constants.LOCAL_SAVE_KEY);

        if (isUseBackup) {
            StorageUtil.createBackupAndSave(LOCAL_SAVE_FILE_PATH, encData);
            Logger.debug("save local data and backup");
        } else {
            StorageUtil.save(LOCAL_SAVE_FILE_PATH, encData);
            Logger.debug("save local data");
        }
    }

    /**
     * Valid when the app version is greater than or equal to the save_version under
     * semantic-version ordering. For example, app 1.2.0 against save 1.10.0 gives false, because
     * minor 2 is less than 10. When either parse raises IllegalArgumentException, the result stays
     * false.
     */
    public boolean isValidSaveDataVersion(GameData gameData, String appVersion) {
        boolean valid = false;
        try {
            Version appVer = Version.valueOf(appVersion);
            Version saveDataVer = Version.valueOf(gameData.userData.save_version);
            valid = appVer.greaterThanOrEqualTo(saveDataVer);
        } catch (IllegalArgumentException ignored) {
        }
        return valid;
    }

    /** セーブモードを設定する */
    public void setSaveMode(GameData gameData, int saveMode) {
        // Only 0 (main map) and 1 (island) are accepted. These are the same two values that
        // setupTile and getCurrentSaveTargetTiles handle.
        if (saveMode < 0 || saveMode > 1) {
            throw new IllegalArgumentException("不正なセーブモードの設定を検知:saveMode=" + saveMode);
        }
        gameData.sessionData.saveMode = saveMode;
    }

    /** 指定のタイル情報をAPIリクエスト側へ設定する */
    private void setupTile(UpdateReq updateReq, String jsonTiles, GameData gameData) {
        // Mode 0 fills tiles and mode 1 fills islandTiles; the other field is left unset. Any
        // other mode throws, although setSaveMode already prevents that.
        if (gameData.sessionData.saveMode == 0) {
            updateReq.tiles = ZlibUtils.deflate(jsonTiles.getBytes(ApiConstants.UTF8));
        } else if (gameData.sessionData.saveMode == 1) {
            updateReq.islandTiles = ZlibUtils.deflate(jsonTiles.getBytes(ApiConstants.UTF8));
        } else {
            throw new IllegalArgumentException("不正なセーブモードが設定されています:saveMode=" + gameData.sessionData.saveMode);
        }
    }

    /** セーブモードを返す */
    public int getCurrentSaveMode(GameData gameData) {
        return gameData.sessionData.saveMode;
    }

    /** 現在のセーブモードの対象となるタイルを返す */
    public TileData[][] getCurrentSaveTargetTiles(GameData gameData) {
        TileData[][] tiles;
        if (gameData.sessionData.saveMode == 0) {
            tiles = gameData.tiles;
        } else if (gameData.sessionData.saveMode == 1) {
            tiles = gameData.nyoroIslandTiles;
        } else {
            throw new IllegalArgumentException("不正なセーブモードが設定されています:saveMode=" + gameData.sessionData.saveMode);
        }
        return tiles;
    }

    /**
     * Failure codes come from three sources: -1 for local serialization, parse or storage errors,
     * SUSPEND_SENDING for a suspended send, or the failing request's own code.
     */
    public static interface SaveDataCallback {
        void onSuccess();

        void onFailure(int code);
    }
}
