/*
 * Caches social users by code and fetches them, and optionally their event cargo, through a
 * replaceable Social2UserFetcher, reporting back through Social2UserDBProxyCallback. query serves
 * cached users and fetches only the missing ones, then refreshes cargo for users whose cargo entry
 * is absent or expired. queryLatest fetches every requested user and then cargo for all of them.
 * Fetched users overwrite cache entries, and cargo updates mutate the cached Social2User objects
 * and stamp a one-minute expiry per code. Callbacks run on a new thread when there is nothing to
 * fetch, and otherwise on whatever thread the fetcher calls back on.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.TimeZone;

/**
 * ソーシャルユーザーのデータを管理するためのDB.
 * このクラスは参照されるユーザデータを一時的にかつ自動的にキャッシュする.
 */
public class Social2UserDBProxy {
    /**
     * 60000 ms. It governs only cargo freshness: user entries in cache are never removed or
     * expired by this class.
     */
    private final static long EXPIRATION_TIME = 1000 * 60;//1分しか維持しない
    private final ObjectMap<String, Social2User> cache;
    /**
     * Epoch milliseconds after which a code's cargo counts as stale. It is written only by
     * updateCargoInCache, including for users found to have no cargo.
     */
    private final ObjectMap<String, Long> cachedCargoExpirations;
    Social2UserFetcher fetcher;

    /**
     * onFailure receives whatever status the fetcher reports, which need not be an HTTP code
     * (Social2UserFetcherImpl passes -1 for cargo failures).
     */
    public interface Social2UserDBProxyCallback {
        void onSuccess(ObjectMap<String, Social2User> social2Users);

        void onFailure(int httpStatus);
    }

    public Social2UserDBProxy(Social2UserFetcher fetcher) {
        this.fetcher = fetcher;
        this.cache = new ObjectMap<>();
        this.cachedCargoExpirations = new ObjectMap<>();
    }

    public Social2UserFetcher getFetcher() {
        return fetcher;
    }

    public void setFetcher(Social2UserFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * キャッシュを無視してサーバーから最新の値を取得し,
     * その後にキャッシュを更新する.
     *
     * @param codes
     * @param queryGrokeCargo
     * @param callback
     */
    public void queryLatest(Array<String> codes, final boolean queryGrokeCargo, final Social2UserDBProxyCallback callback) {
        // Without cargo, the callback gets the server's map directly, keyed by requested code.
        if (!queryGrokeCargo) {
            queryUserDataFromServer(codes, callback);
        } else {
            // Cargo is requested for every fetched user regardless of expiry. A cargo failure is
            // reported as failure even though the users were already written to the cache.
            queryUserDataFromServer(codes, new Social2UserDBProxyCallback() {
                @Override
                public void onSuccess(final ObjectMap<String, Social2User> loadedDataByCode) {
                    // The outer callback receives the fetched users, which carry the new cargo
                    // on their own fields.
                    queryCargoFromServer(loadedDataByCode.values().toArray(), new Social2UserDBProxyCallback() {
                        @Override
                        public void onSuccess(ObjectMap<String, Social2User> cargoResult) {
                            callback.onSuccess(loadedDataByCode);
                        }

                        @Override
                        public void onFailure(int httpStatus) {
                            callback.onFailure(httpStatus);
                        }
                    });
                }

                @Override
                public void onFailure(int httpStatus) {
                    callback.onFailure(httpStatus);
                }
            });
        }
    }

    /**
     * 指定されたユーザコードの一覧から対応するオブジェクトを取得する.
     * キャッシュに存在するものはキャッシュから提供し,
     * キャッシュに存在しないものはサーバーから取得する.
     *
     * @param codes           ユーザーコードの一覧
     * @param queryGrokeCargo Grokeイベントの積荷も取得するかどうか
     * @param callback        結果を受け取るコールバック
     */
    public void query(Array<String> codes, final boolean queryGrokeCargo, final Social2UserDBProxyCallback callback) {
        /*
            キャッシュに無いユーザーデータをサーバーに問い合わせ,
            必要であれば期限切れの積荷も取得する
         */
        final ObjectMap<String, Social2User> result = getUserDataCachEnabledUsers(codes);
        // Example: codes [a, b, c] with only a cached gives result {a} and queried codes [b, c].
        final Array<String> userDataQueriedCodes = getMissingCodes(codes, result);
        // If every code was cached, the queried list is empty and onSuccess arrives on a new
        // thread with an empty map.
        queryUserDataFromServer(userDataQueriedCodes, new Social2UserDBProxyCallback() {
            @Override
            public void onSuccess(ObjectMap<String, Social2User> response) {
                for (String qc : userDataQueriedCodes) {
                    // A code the server did not return is left out of the result.
                    Social2User user = response.get(qc);
                    if (user != null) {
                        result.put(qc, user);
                    }
                }

                if (!queryGrokeCargo) {
                    callback.onSuccess(result);
                } else {
                    //server取得分に加えてキャッシュ上のデータも積荷の期限切れ分を更新
                    Array<Social2User> cargoUpdatedUsers = getCargoUpdatedUsersFrom(result.values().toArray());
                    // result holds the same Social2User objects that live in cache, so the cargo
                    // assigned inside queryCargoFromServer shows up in result. response2 is always
                    // empty and is ignored.
                    queryCargoFromServer(cargoUpdatedUsers, new Social2UserDBProxyCallback() {
                        @Override
                        public void onSuccess(ObjectMap<String, Social2User> response2) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onFailure(int httpStatus) {
                            callback.onFailure(httpStatus);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int httpStatus) {
                callback.onFailure(httpStatus);
            }
        });

    }


    /**
     * 指定されたコードのうちキャッシュに存在するユーザを返す.
     *
     * @param codes
     * @return
     */
    private ObjectMap<String, Social2User> getUserDataCachEnabledUsers(final Array<String> codes) {
        // Duplicate codes collapse into one key.
        final ObjectMap<String, Social2User> ret = new ObjectMap<>();
        for (String code : codes) {
            Social2User cache = this.cache.get(code);
            if (cache != null) {
                ret.put(code, cache);
            }
        }
        return ret;
    }

    /**
     * @param requiredUsersCodes 要求されたユーザコード
     * @param cachedUsers キャッシュ済みユーザ
     * @return キャッシュに存在しないユーザコード
     */
    private static Array<String> getMissingCodes(Array<String> requiredUsersCodes, ObjectMap<String, Social2User> cachedUsers) {
        // Order is kept. A duplicated code that is not cached is added once per occurrence.
        final Array<String> ret = new Array<>();
        for (String code : requiredUsersCodes) {
            if (!cachedUsers.containsKey(code)) {
                ret.add(code);
            }
        }
        return ret;
    }


    /**
     * 積荷のキャッシュが無いか期限切れのユーザを返す.
     */
    Array<Social2User> getCargoUpdatedUsersFrom(Array<Social2User> users) {
        final Array<Social2User> ret = new Array<>();
        // Example: cargo updated at time 1,000,000 expires at 1,060,000. At 1,060,000 it is still
        // fresh because of the strict comparison, and at 1,060,001 it is refetched.
        final long now = System.currentTimeMillis();
        for (Social2User user : users) {
            Long cacheExpiration = cachedCargoExpirations.get(user.code);
            if (cacheExpiration == null || cacheExpiration < now) {
                ret.add(user);
            }
        }
        return ret;
    }


    /**
     * サーバにユーザデータを問い合わせてキャッシュに登録する.
     * コードが空の場合は別スレッドで空の結果をcallbackに返す.
     *
     * @param codes       ユーザーコードの一覧
     * @param callback サーバーからの結果を受け取るコールバック
     */
    void queryUserDataFromServer(final Array<String> codes, final Social2UserDBProxyCallback callback) {
        // An empty request never reaches the fetcher. The callback still runs asynchronously, so
        // callers cannot expect it on the calling thread.
        if (codes.size == 0) {
            new Thread(new Runnable() {
                public void run() {
                    callback.onSuccess(new ObjectMap<String, Social2User>());
                }
            }).start();
        } else {
            Logger.debug("ソーシャルユーザデータサーバ問い合わせ：" + codes);
            fetcher.fetchSocialUser(codes, new Social2UserFetcher.FetcherCallback<Social2User>() {
                public void onSuccess(Array<Social2User> social2Users) {
                    ObjectMap<String, Social2User> result = new ObjectMap<>();
                    // Each returned user is matched against the requested codes. A returned user
                    // whose code matches none of them is neither returned nor cached.
                    for (Social2User user : social2Users) {
                        for (String code : codes) {
                            if (user.code.equals(code)) {
                                user.code = code;
                                result.put(code, user);
                                // The cache is updated before the callback runs, so a later query
                                // sees these users. The code's cargo expiry is left untouched
                                // here.
                                registerInCache(code, user);
                                break;
                            }
                        }
                    }
                    callback.onSuccess(result);
                }

                public void onFailure(int httpStatus, Social2User social2User) {
                    callback.onFailure(httpStatus);
                }
            });
        }
    }

    /**
     * サーバにユーザの積荷を問い合わせてキャッシュを更新する.
     * ユーザが空の場合は別スレッドで空の結果をcallbackに返す.
     *
     * @param users       ユーザーの一覧
     * @param callback サーバーからの結果を受け取るコールバック
     */
    void queryCargoFromServer(final Array<Social2User> users, final Social2UserDBProxyCallback callback) {
        if (users.size == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new ObjectMap<String, Social2User>());
                }
            }).start();
        } else {
            // Codes follow the order of users, and duplicates are sent as they are.
            final Array<String> codes = new Array<>();
            for (Social2User user : users) {
                codes.add(user.code);
            }
            Logger.debug("ソーシャルユーザ積荷サーバ問い合わせ：" + codes);
            fetcher.fetchGrokeEventCargo(codes, new Social2UserFetcher.FetcherCallback<Cargo>() {
                public void onSuccess(Array<Cargo> cargos) {
                    ObjectMap<String, Social2User> result = new ObjectMap<>();
                    for (Social2User user : users) {
                        boolean cachedCargo = false;
                        // The first cargo with a matching code wins. A user matched here gets the
                        // same Cargo object both on itself and in its cache entry.
                        for (Cargo cargo : cargos) {
                            String code = cargo.code;
                            if (user.code.equals(code)) {
                                user.cargo = cargo;
                                updateCargoInCache(user.code, cargo);
                                cachedCargo = true;
                                break;
                            }
                        }
                        if (!cachedCargo) {
                            // 積荷が返されなかったユーザは積荷なしとしてキャッシュする
                            updateCargoInCache(user.code, null);
                        }
                    }
                    // The map passed on is always empty. Callers read the cargo from the mutated
                    // user objects instead.
                    callback.onSuccess(result);
                }

                public void onFailure(int httpStatus, Cargo cargo) {
                    callback.onFailure(httpStatus);
                }
            });
        }
    }

    /**
     * Linear scan that returns the first cargo whose code equals the given code, or null if none
     * does.
     */
    static Cargo searchCargoOf(String code, Array<Cargo> cargos) {
        for (Cargo cargo : cargos) {
            if (cargo.code.equals(code)) {
                return cargo;
            }
        }
        return null;
    }

    /**
     * 該当ユーザデータでキャッシュ上のものを上書きする.
     *
     * @param code
     * @param receivedData
     */
    void registerInCache(String code, Social2User receivedData) {
        // The whole entry is replaced, so cargo set on the previous object for this code is not
        // carried over.
        cache.put(code, receivedData);
        Logger.debug("ソーシャルユーザ更新：" + code);
    }

    /**
     * 積荷部分のみ更新し, 現在時刻に基づいてキャッシュ有効期限を設定する.
     *
     * @param code
     * @param receivedCargo
     */
    void updateCargoInCache(String code, Cargo receivedCargo) {
        // Example: now = 1,000,000 gives an expiry of 1,060,000.
        long expirationDate = System.currentTimeMillis() + EXPIRATION_TIME;
        cachedCargoExpirations.put(code, expirationDate);
        // A null cargo is stored as a "has no cargo" answer, which stays valid until expiry just
        // like a real cargo.
        cache.get(code).cargo = receivedCargo;
        if (receivedCargo != null) {
            // The expiry is converted to seconds and formatted in the Asia/Tokyo zone only for
            // logging.
            Logger.debug("ソーシャルユーザ積荷更新:" + code + " 有効期限:" + DatetimeUtils.formatDate(TimeZone.getTimeZone("Asia/Tokyo"), expirationDate / 1000) + "まで");
        } else {
            Logger.debug("ソーシャルユーザ積荷更新:" + code + "に積荷なし" + " 有効期限:" + DatetimeUtils.formatDate(TimeZone.getTimeZone("Asia/Tokyo"), expirationDate / 1000) + "まで");
        }
    }


    /**
     * キャッシュのコピーを返す.
     *
     * @return
     */
    public ObjectMap<String, Social2User> getSnapshotCache() {
        // Only the map is new. The Social2User values are the same objects the cache holds, so
        // mutating them affects the cache.
        return new ObjectMap<>(cache);
    }

    /**
     * Returns null when the code has never been fetched.
     */
    public Social2User getSocia2UserFromCache(String code) {
        return cache.get(code);
    }

}
