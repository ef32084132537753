/*
 * Static helpers for the social screens: each fetch method fills a request with the player's own
 * code, wraps it in an anonymous API subclass, and posts it through a ConnectionManager. That
 * subclass's onSuccess and onFailure decode the reply and pass it on to a SocialCallback. Friend
 * garden, home and island payloads arrive zlib-compressed (home and island also Base64-encoded)
 * and are parsed into entities with Jackson. The remaining methods read or change social2_data in
 * the saved UserData and the follow lists in SessionData, setting sessionData.isModifySaveData
 * whenever they change saved data. The user DB proxy must be built by initSocial2UserDBProxy
 * before queryDBProxy, queryCargoForce, getUserFromCache or getSnapshotOfDBProxyCache touch it.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.ObjectMap;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.social.FriendGarden;
import com.quatera.moo.api.social.model.FriendGardenReq;
import com.quatera.moo.api.social.model.FriendGardenRes;
import com.quatera.moo.api.social2.Follow;
import com.quatera.moo.api.social2.FollowList;
import com.quatera.moo.api.social2.FollowerFiltering;
import com.quatera.moo.api.social2.RecommendDataList;
import com.quatera.moo.api.social2.RecommendUserList;
import com.quatera.moo.api.social2.Search;
import com.quatera.moo.api.social2.SocialHomeData;
import com.quatera.moo.api.social2.SocialIslandData;
import com.quatera.moo.api.social2.model.FollowListReq;
import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.api.social2.model.FollowListUser;
import com.quatera.moo.api.social2.model.FollowReq;
import com.quatera.moo.api.social2.model.FollowerFilteringReq;
import com.quatera.moo.api.social2.model.FollowerFilteringRes;
import com.quatera.moo.api.social2.model.RecommendData;
import com.quatera.moo.api.social2.model.RecommendDataListReq;
import com.quatera.moo.api.social2.model.RecommendDataListRes;
import com.quatera.moo.api.social2.model.RecommendUserListReq;
import com.quatera.moo.api.social2.model.RecommendUserListRes;
import com.quatera.moo.api.social2.model.SearchReq;
import com.quatera.moo.api.social2.model.SearchRes;
import com.quatera.moo.api.social2.model.SocialHomeDataReq;
import com.quatera.moo.api.social2.model.SocialHomeDataRes;
import com.quatera.moo.api.social2.model.SocialIslandDataReq;
import com.quatera.moo.api.social2.model.SocialIslandDataRes;
import com.quatera.moo.api.social2.model.SocialUser;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.framework.ConnectionManager;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ZlibUtils;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.model.Social2UserStatus;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.DataFormatException;

public class Social2DataManager {

    /**
     * Shared mapper used by the home and island decoders and by follow error parsing;
     * createFriendGameData and userDataFromJson build their own mapper instead.
     */
    static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * フレンドの庭園データを取得
     *
     * @param rootStage
     * @param code
     */
    public static void fetchFriendValley(RootStage rootStage, String code, final SocialCallback<GameData> callback) {
        // The request identifies the caller by the player's own code and uuid from gameData, while
        // the code parameter is sent as friendCode to choose whose garden is returned.
        final FriendGardenReq req = new FriendGardenReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.friendCode = code;
        final String url = "https://game-server.example/c/social/garden";
        final FriendGarden api = new FriendGarden(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final FriendGardenRes res) {
                super.onSuccess(res);
                GameData gameData;
                try {
                    // Decompression or JSON errors are reported as onFailure with status 200 and a
                    // null response, so callers see a failure even though the HTTP call itself
                    // succeeded.
                    gameData = createFriendGameData(res);
                } catch (final Exception ex) {
                    Logger.debug("userdata load error", ex);
                    callback.onFailure(200, null);
                    return;
                }
                callback.onSuccess(gameData);
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                // The base class handler runs first; the caller only gets the status, never the
                // raw response bytes.
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * The user data and tile payloads are inflated directly, with no Base64 step (unlike home and
     * island). They are then decoded as UTF-8 JSON. The friend's GameData gets a fresh SessionData
     * and LocalSaveData, so it shares no session state with the player's own GameData.
     */
    static GameData createFriendGameData(final FriendGardenRes res) throws IOException, DataFormatException {

        byte[] b = ZlibUtils.inflate(res.userData);
        final String jsonUser = new String(b, ApiConstants.UTF8);
        final UserData userData = userDataFromJson(jsonUser);

        final ObjectMapper om = new ObjectMapper();
        b = ZlibUtils.inflate(res.tiles);
        final String jsonTiles = new String(b, ApiConstants.UTF8);
        // The anonymous TypeReference keeps the two-dimensional TileData element type for Jackson,
        // which a plain class literal for the array would also give but this form matches the
        // island decoder.
        final TileData[][] tiles = om.readValue(jsonTiles, new TypeReference<TileData[][]>() {
        });

        final SessionData session = new SessionData();
        final LocalSaveData local = new LocalSaveData();

        return new GameData(res.coreData, userData, tiles, session, local);
    }

    private static UserData userDataFromJson(final String json) throws IOException {
        final ObjectMapper om = new ObjectMapper();
        return om.readValue(json, UserData.class);
    }

    /**
     * Wraps every RecommendData entry in a RecommendDataModel. If any one entry throws, the whole
     * result is dropped: onFailure(200, null) is called and onSuccess never runs. A null
     * recommendDataList gives onSuccess with an empty array.
     */
    public static void fetchRecommendDataList(final GameData gameData, final ConnectionManager connectionManager, final SocialCallback<Array<RecommendDataModel>> callback) {
        final RecommendDataListReq req = new RecommendDataListReq();
        req.code = gameData.coreData.code;
        final String url = "https://game-server.example/c/social/rdl";
        final RecommendDataList api = new RecommendDataList(url, req, gameData.sessionData) {
            @Override
            public void onSuccess(final RecommendDataListRes res) {
                super.onSuccess(res);
                final Array<RecommendDataModel> userDataArray = new Array<>();

                if (res.recommendDataList != null) {
                    for (final RecommendData data : res.recommendDataList) {
                        RecommendDataModel recommendDataModel;
                        try {
                            recommendDataModel = new RecommendDataModel(data);
                            userDataArray.add(recommendDataModel);
                        } catch (final Exception ex) {
                            Logger.debug("userdata load error", ex);
                            callback.onFailure(200, null);
                            return;
                        }
                    }
                }
                callback.onSuccess(userDataArray);
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        connectionManager.post(api);
    }

    /**
     * Fetches another player's home: the friend's code goes in friendCode, and the decoded
     * HomeData (or a failure with status 200 on decode errors) is passed to the callback.
     */
    public static void fetchFriendHome(RootStage rootStage, String code, final SocialCallback<HomeData> callback) {
        final SocialHomeDataReq req = new SocialHomeDataReq();
        req.code = rootStage.gameData.coreData.code;
        req.friendCode = code;

        final String url = "https://game-server.example/c/social/homedata";

        final SocialHomeData api = new SocialHomeData(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final SocialHomeDataRes res) {
                super.onSuccess(res);
                final HomeData homeData;
                try {
                    homeData = createFriendHomeData(res);
                } catch (final Exception ex) {
                    Logger.debug("homedata load error", ex);
                    callback.onFailure(200, null);
                    return;
                }
                callback.onSuccess(homeData);
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Order matters: the string is Base64-decoded first, then zlib-inflated, then read as UTF-8
     * JSON into HomeData; swapping the first two steps would feed text to the inflater.
     */
    static HomeData createFriendHomeData(final SocialHomeDataRes res) throws JsonParseException, JsonMappingException, IOException, DataFormatException {

        byte[] buf = Base64Coder.decode(res.homeData);
        buf = ZlibUtils.inflate(buf);
        final HomeData homeData = objectMapper.readValue(new String(buf, ApiConstants.UTF8), HomeData.class);
        return homeData;
    }

    /**
     * Same flow as fetchFriendHome, but the reply is decoded into the friend's island tile grid;
     * decode errors are logged under the same message as home data.
     */
    public static void fetchFriendNyoroIsland(final RootStage rootStage, final String code, final SocialCallback<TileData[][]> callback) {
        final SocialIslandDataReq req = new SocialIslandDataReq();
        req.code = rootStage.gameData.coreData.code;
        req.friendCode = code;

        final String url = "https://game-server.example/c/social/islanddata";

        final SocialIslandData api = new SocialIslandData(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final SocialIslandDataRes res) {
                super.onSuccess(res);
                final TileData[][] islandTileData;
                try {
                    islandTileData = createFriendIslandTileData(res);
                } catch (final Exception ex) {
                    Logger.debug("homedata load error", ex);
                    callback.onFailure(200, null);
                    return;
                }
                callback.onSuccess(islandTileData);
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Same Base64, then inflate, then JSON pipeline as createFriendHomeData, applied to
     * islandTiles and read as a two-dimensional TileData array.
     */
    static TileData[][] createFriendIslandTileData(final SocialIslandDataRes res) throws JsonParseException, JsonMappingException, IOException, DataFormatException {

        byte[] buf = Base64Coder.decode(res.islandTiles);
        buf = ZlibUtils.inflate(buf);
        final TileData[][] islandTileData = objectMapper.readValue(new String(buf, ApiConstants.UTF8), new TypeReference<TileData[][]>() {
        });
        return islandTileData;
    }

    public static void fetchRecommendedUsersCodes(final GameData gameData, final ConnectionManager connectionManager, final SocialCallback<RecommendUserListRes> callback) {
        final RecommendUserListReq req = new RecommendUserListReq();
        req.code = gameData.coreData.code;
        // The stored expiration_date is sent as enableTime, so the server sees when the current
        // recommendation list was valid until.
        req.enableTime = gameData.userData.social2_data.expiration_date;

        final RecommendUserList recommendUserList = new RecommendUserList("https://game-server.example/c/social/rul", req, gameData.sessionData) {

            @Override
            public void onSuccess(final RecommendUserListRes response) {
                super.onSuccess(response);

                // The saved recommended_ids list is replaced, not merged: it is cleared and
                // refilled in the server's order. The new enableTime is then stored as the
                // expiration, and the updated flag is raised.
                gameData.userData.social2_data.recommended_ids.clear();
                for (final String recommendedId : response.codes) {
                    gameData.userData.social2_data.recommended_ids.add(recommendedId);
                }
                gameData.userData.social2_data.expiration_date = response.enableTime;
                gameData.userData.social2_data.recommended_users_are_updated = true;

                // Marks saved data as modified so the replaced recommendation list and expiration
                // are not lost.
                gameData.sessionData.isModifySaveData = true;

                callback.onSuccess(response);
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        connectionManager.post(recommendUserList);
    }

    public static void fetchFollowingsCodes(final GameData gameData, final ConnectionManager connectionManager, final SocialCallback<FollowListRes> callback) {
        // Following list is requested with a limit of 60 entries; followers below use 1,000.
        fetchUsersCodes("c/social/following", 60, gameData, connectionManager, callback);
    }

    public static void fetchFollowersCodes(final GameData gameData, final ConnectionManager connectionManager, final SocialCallback<FollowListRes> callback) {
        fetchUsersCodes("c/social/followers", 1_000, gameData, connectionManager, callback);
    }

    /**
     * Sends the given user codes as targetIds and hands the server's filtered result straight to
     * the callback without touching saved or session data.
     */
    public static void fetchFollowersByUserCodes(final GameData gameData, final ConnectionManager connectionManager, final String[] userCodes, final SocialCallback<FollowerFilteringRes> callback) {
        final FollowerFilteringReq req = new FollowerFilteringReq();
        req.code = gameData.coreData.code;
        req.targetIds = userCodes;

        final FollowerFiltering api = new FollowerFiltering("https://game-server.example/c/social/followers/filtering", req, gameData.sessionData) {

            @Override
            public void onSuccess(final FollowerFilteringRes response) {
                super.onSuccess(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        connectionManager.post(api);
    }

    /**
     * Extracts each user's code in the same order as the input array; duplicates are kept.
     */
    public static Array<String> getClientCodeArray(FollowListUser[] followListUsers) {
        Array<String> codes = new Array<>();
        for (FollowListUser user : followListUsers) {
            codes.add(user.code);
        }
        return codes;
    }

    /**
     * Rebuilds new_follower_ids from scratch: a follower counts only if created_at is strictly
     * later than last_followed_time, and each code is kept once. Because the list is cleared
     * first, insertIndex always equals the list size, so input order is kept. Example:
     * last_followed_time 100 and users A@150, B@90, A@200, C@120 give [A, C].
     */
    public static void updateNewFollowerIds(GameData gameData, FollowListUser[] followListUsers) {
        long lastFollowedTime = gameData.userData.social2_data.last_followed_time;

        int insertIndex = 0;
        gameData.userData.social2_data.new_follower_ids.clear();
        for (FollowListUser user : followListUsers) {
            // only followers newer than the last acknowledged follow time count as new
            if (user.created_at <= lastFollowedTime) {
                continue;
            }
            if (gameData.userData.social2_data.new_follower_ids.contains(user.code)) {
                continue;
            }

            gameData.userData.social2_data.new_follower_ids.add(insertIndex, user.code);
            ++insertIndex;
        }

        // Set unconditionally, even when the rebuilt list is empty or unchanged.
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Only acts when there are pending new followers: the saved watermark moves to the session's
     * lastFollowedTimeInCurrentFetchedUsers, so later updateNewFollowerIds calls skip followers at
     * or before that time.
     */
    public static void clearNewFollowers(GameData gameData) {
        if (gameData.userData.social2_data.new_follower_ids.size() != 0) {
            gameData.userData.social2_data.last_followed_time = gameData.sessionData.lastFollowedTimeInCurrentFetchedUsers;
            gameData.userData.social2_data.new_follower_ids.clear();
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Returns a copy, so callers can iterate or change it without altering the saved list.
     */
    public static Array<String> getNewFollowersIdsSnapshot(GameData gameData) {
        Array<String> ids = new Array<>();
        for (String code : gameData.userData.social2_data.new_follower_ids) {
            ids.add(code);
        }
        return ids;
    }

    /**
     * Linear scan using equals; a null code never matches because String.equals(null) is false.
     */
    public static boolean isNewFollower(GameData gameData, String code) {
        for (String newFollowerId : gameData.userData.social2_data.new_follower_ids) {
            if (newFollowerId.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public static void initSocial2UserDBProxy(final RootStage rootStage, final Social2UserDBProxy.Social2UserDBProxyCallback callback) {
        // Replaces any existing proxy with a new one built on a Social2UserFetcherImpl. It then
        // queries the current following codes right away, so followingCodeArray should be loaded
        // before this call.
        rootStage.gameData.sessionData.social2UserDBProxy = new Social2UserDBProxy(new Social2UserFetcherImpl(
                rootStage.gameData, rootStage.environment, rootStage.connectionManager));
        boolean isEnabledCargo = GrokeEventManager.isEnabledCargo(rootStage.gameData);
        rootStage.gameData.sessionData.social2UserDBProxy.query(
                rootStage.gameData.sessionData.followingCodeArray, isEnabledCargo, callback);
    }

    /**
     * Uses the proxy created by initSocial2UserDBProxy, so that must have run first; the cargo
     * flag is re-read from GrokeEventManager on each call.
     */
    public static void queryDBProxy(GameData gameData, Array<String> codes, Social2UserDBProxy.Social2UserDBProxyCallback callback) {
        boolean isEnabledCargo = GrokeEventManager.isEnabledCargo(gameData);
        gameData.sessionData.social2UserDBProxy.query(codes, isEnabledCargo, callback);
    }

    /**
     * Only codes already present in the proxy cache are passed on; uncached codes are skipped
     * silently. queryCargoFromServer is still called when none are cached, with an empty array.
     */
    public static void queryCargoForce(GameData gameData, Array<String> codes, Social2UserDBProxy.Social2UserDBProxyCallback callback) {
        Array<Social2User> users = new Array<>();
        for (String code : codes) {
            Social2User user = getUserFromCache(gameData, code);
            if (user != null) {
                users.add(user);
            }
        }
        gameData.sessionData.social2UserDBProxy.queryCargoFromServer(users, callback);
    }

    /**
     * Cache lookup only; no request is sent.
     */
    public static Social2User getUserFromCache(GameData gameData, String code) {
        return gameData.sessionData.social2UserDBProxy.getSocia2UserFromCache(code);
    }

    public static ObjectMap<String, Social2User> getSnapshotOfDBProxyCache(GameData gameData) {
        return gameData.sessionData.social2UserDBProxy.getSnapshotCache();
    }

    /**
     * Posts to the follow endpoint, forwarding success and failure unchanged to the caller's
     * callback.
     */
    public static void follow(RootStage rootStage, String targetCode, final SocialCallback<Social2Response> callback) {
        followUnfollow("c/social/follow", rootStage, targetCode, new SocialCallback<Social2Response>() {
            @Override
            public void onSuccess(Social2Response response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int status, Social2Response response) {
                callback.onFailure(status, response);
            }
        });
    }

    /**
     * Same as follow but against the unfollow endpoint.
     */
    public static void unfollow(RootStage rootStage, String targetCode, final SocialCallback<Social2Response> callback) {
        followUnfollow("c/social/unfollow", rootStage, targetCode, new SocialCallback<Social2Response>() {
            @Override
            public void onSuccess(Social2Response response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int status, Social2Response response) {
                callback.onFailure(status, response);
            }
        });
    }

    /**
     * Unlike the other fetchers, both outcomes are handed to the caller through
     * environment.runGameThread, so the callback runs on the game thread. On success the
     * ApiResponse is wrapped in a Social2Response; on failure the body is parsed as ErrorRes.
     */
    private static void followUnfollow(String apiUrl, final RootStage rootStage, String targetCode, final SocialCallback<Social2Response> callback) {
        final FollowReq followReq = new FollowReq();
        followReq.code = rootStage.gameData.coreData.code;
        followReq.targetCode = targetCode;

        Follow follow = new Follow("https://game-server.example/" + apiUrl, followReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final ApiResponse response) {
                super.onSuccess(response);
                final Social2Response socialRes = new Social2Response(response, null);

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(socialRes);
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                super.onFailure(status, response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null body becomes an empty string before parsing; if Jackson throws an
                        // IOException the caller gets onFailure with the status and a null
                        // response.
                        String resJson = "";
                        if (response != null) {
                            resJson = new String(response, ApiConstants.UTF8);
                        }
                        ErrorRes errRes;
                        try {
                            errRes = objectMapper.readValue(resJson, ErrorRes.class);
                        } catch (IOException e) {
                            Logger.debug("Json parse error. json[" + resJson + "]");
                            callback.onFailure(status, null);
                            return;
                        }

                        final Social2Response socialRes = new Social2Response(null, errRes);
                        callback.onFailure(status, socialRes);
                    }
                });
            }
        };
        rootStage.connectionManager.post(follow);
    }

    /**
     * Returns the live session array, not a copy; changes made by the caller affect follow-status
     * checks.
     */
    public static Array<String> loadFollowingCodeArray(final GameData gameData) {
        return gameData.sessionData.followingCodeArray;
    }

    /**
     * Also a live reference to the session's user cache.
     */
    public static ObjectMap<String, SocialUser> loadUserCache(final GameData gameData) {
        return gameData.sessionData.userCache;
    }

    /**
     * Shared by the following and followers fetchers: the endpoint path is appended to the server
     * base, and limit caps how many users the reply may contain.
     */
    private static void fetchUsersCodes(String apiUrl, int limit, GameData gameData, ConnectionManager connectionManager, SocialCallback<FollowListRes> callback) {
        final String url = "https://game-server.example/" + apiUrl;

        final FollowListReq followListReq = new FollowListReq();
        followListReq.code = gameData.coreData.code;
        followListReq.limit = limit;

        final FollowList api = new FollowList(url, followListReq, gameData.sessionData) {

            @Override
            public void onSuccess(final FollowListRes response) {
                super.onSuccess(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };

        connectionManager.post(api);
    }

    /**
     * Asks the server for the users whose codes are given. Each returned SocialUser is copied into
     * a Social2User using code, name, level, last login and icon id, keeping the reply's order.
     */
    public static void fetchUsers(GameData gameData, ConnectionManager connectionManager, Array<String> codeArray, SocialCallback<Array<Social2User>> callback) {
        final SearchReq searchReq = new SearchReq();
        searchReq.code = gameData.coreData.code;
        searchReq.ids = codeArray.toArray(String.class);

        final Search search = new Search("https://game-server.example/c/social/search2", searchReq, gameData.sessionData) {

            @Override
            public void onSuccess(final SearchRes response) {
                super.onSuccess(response);
                Array<Social2User> users = new Array<>();
                for (SocialUser socialUser : response.users) {
                    users.add(new Social2User(socialUser.code, socialUser.name, socialUser.lv, socialUser.lastLogin, socialUser.iconId));
                }
                callback.onSuccess(users);
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };

        connectionManager.post(search);
    }

    public static Date getExpirationDateOfCurrentRecommendedUsers(GameData gameData) {
        // expiration_date is used as milliseconds since the epoch, as the Date constructor
        // expects.
        return new Date(gameData.userData.social2_data.expiration_date);
    }

    public static boolean isUpdatedRecommendedUsers(GameData gameData) {
        return gameData.userData.social2_data.recommended_users_are_updated;
    }

    /**
     * Raises the save flag only when the value actually changes, so repeated calls with the same
     * value cause no extra save.
     */
    public static void setRecommendedUsersAreUpdated(boolean recommendedUsersAreUpdated, GameData gameData) {
        if (gameData.userData.social2_data.recommended_users_are_updated != recommendedUsersAreUpdated) {
            gameData.userData.social2_data.recommended_users_are_updated = recommendedUsersAreUpdated;

            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Copy of the saved recommendation list, in stored order.
     */
    public static Array<String> getRecommendedUsersIds(GameData gameData) {
        final Array<String> result = new Array<>();
        for (String recommendedId : gameData.userData.social2_data.recommended_ids) {
            result.add(recommendedId);
        }
        return result;
    }

    /**
     * One-way flag: once true it is never cleared here, and the save flag is raised only on the
     * first call.
     */
    public static void checkVisitedSomeonesValley(GameData gameData) {
        if (!gameData.userData.social2_data.has_seen_someones_valley) {
            gameData.userData.social2_data.has_seen_someones_valley = true;

            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Same one-way pattern for the first follow.
     */
    public static void checkFollowedSomeone(GameData gameData) {
        if (!gameData.userData.social2_data.has_followed_someone) {
            gameData.userData.social2_data.has_followed_someone = true;

            gameData.sessionData.isModifySaveData = true;
        }
    }

    public static boolean hasSeenSomeonesValley(GameData gameData) {
        return gameData.userData.social2_data.has_seen_someones_valley;
    }

    public static boolean hasFollowedSomeone(GameData gameData) {
        return gameData.userData.social2_data.has_followed_someone;
    }

    /**
     * When the day has changed since last_follow_time, this returns 0 without resetting the stored
     * counter; the reset happens only in addFollowCountPerDay. Example: a stored 5 from yesterday
     * reads as 0 today.
     */
    public static int getFollowCountPerDay(GameData gameData) {
        return isDateChanged(gameData) ? 0 : gameData.userData.social2_data.follow_count_per_day;
    }

    /**
     * Resets the counter on a day change before incrementing, so the first follow of a new day
     * stores 1. It then records now as last_follow_time, which is the reference for the next day
     * check.
     */
    public static void addFollowCountPerDay(GameData gameData) {
        if (isDateChanged(gameData)) {
            gameData.userData.social2_data.follow_count_per_day = 0;
        }
        ++gameData.userData.social2_data.follow_count_per_day;
        gameData.userData.social2_data.last_follow_time = System.currentTimeMillis();

        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Compares last_follow_time with the current time in the Asia/Tokyo zone via
     * DatetimeUtils.isDateChanged, passing 1 as its last argument.
     */
    private static boolean isDateChanged(GameData gameData) {
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
        long lastFollowTime = gameData.userData.social2_data.last_follow_time;
        long now = System.currentTimeMillis();
        return DatetimeUtils.isDateChanged(timeZone, lastFollowTime, now, 1);
    }

    public static Social2UserStatus getSocial2UserStatus(GameData gameData, String code) {
        final SessionData sessionData = gameData.sessionData;

        boolean following = sessionData.followingCodeArray.contains(code, false);
        // A user counts as a follower if the code is in either follower array; contains with
        // identity false compares by equals.
        boolean follower = sessionData.followerCodeArray.contains(code, false) || sessionData.followerCodeArray2.contains(code, false);

        return Social2UserStatus.valueOf(following, follower);
    }

    public static void addFollowingUserCode(GameData gameData, String code) {
        // Skips codes already present, so the following list holds no duplicates.
        if (!gameData.sessionData.followingCodeArray.contains(code, false)) {
            gameData.sessionData.followingCodeArray.add(code);
        }
    }

    public static void removeFollowingUserCode(GameData gameData, String code) {
        // Removes only the first equal entry, which is enough because addFollowingUserCode keeps
        // codes unique.
        gameData.sessionData.followingCodeArray.removeValue(code, false);
    }

    /**
     * Result sink for the social requests; most callers pass null as the failure response, so
     * onFailure implementations must handle null.
     */
    public interface SocialCallback<T> {
        void onSuccess(T response);

        void onFailure(int status, T response);
    }

    /**
     * Response for follow and unfollow: followUnfollow fills apiResponse on success and
     * errorResponse on a parsed failure, leaving the other null, and both are null when the error
     * body could not be parsed.
     */
    public static class Social2Response {

        public final ApiResponse apiResponse;
        public final ErrorRes errorResponse;

        Social2Response(ApiResponse response, ErrorRes errorResponse) {
            this.apiResponse = response;
            this.errorResponse = errorResponse;
        }

        @Override
        public String toString() {
            return "Social2Response [apiResponse=" + apiResponse + ", errorResponse=" + errorResponse + "]";
        }
    }
}
