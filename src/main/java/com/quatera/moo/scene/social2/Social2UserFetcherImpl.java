/*
 * Implements Social2UserFetcher by delegating user lookups to Social2DataManager and cargo lookups
 * to GrokeEventDataManager, using the gameData, env and connectionManager given at construction.
 * Results are passed on as gdx Arrays. On failure the item passed along is always null, and cargo
 * failures report status -1.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ConnectionManager;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.social2.model.Social2User;

public class Social2UserFetcherImpl implements Social2UserFetcher{

    private final GameData gameData;
    private final Environment env;
    private final ConnectionManager connectionManager;
    public Social2UserFetcherImpl(final GameData gameData, final Environment env, final ConnectionManager connectionManager){
        this.gameData = gameData;
        this.env = env;
        this.connectionManager = connectionManager;
    }

    @Override
    public void fetchSocialUser(final Array<String> idArray, final FetcherCallback<Social2User> fetcherCallback) {
        Social2DataManager.fetchUsers(this.gameData, this.connectionManager, idArray, new Social2DataManager.SocialCallback<Array<Social2User>>() {
            @Override
            public void onSuccess(Array<Social2User> users) {
                fetcherCallback.onSuccess(users);
            }

            @Override
            public void onFailure(int statusCode, Array<Social2User> social2Users) {
                // The status code is forwarded, but any partial user array is dropped.
                fetcherCallback.onFailure(statusCode, null);
            }
        });
    }

    @Override
    public void fetchGrokeEventCargo(final Array<String> idArray, final FetcherCallback<Cargo> fetcherCallback) {
        // The codes are copied into a String[] for the underlying API, and the Cargo[] result is
        // wrapped back into an Array.
        GrokeEventDataManager.fetchBossInfo(this.gameData, this.env, this.connectionManager, idArray.toArray(String.class), new GrokeEventDataManager.Callback<Cargo[]>() {
            @Override
            public void onSuccess(Cargo[] result) {
                fetcherCallback.onSuccess(new Array<>(result));
            }

            @Override
            public void onError() {
                // The underlying error callback carries no status, so -1 is passed.
                // Social2UserDBProxy forwards it unchanged as httpStatus.
                fetcherCallback.onFailure(-1, null);
            }
        });
    }
}
