/*
 * Asynchronous source for user records and event cargo keyed by user codes. Both lookups answer
 * through FetcherCallback, whose failure carries a status and an item that may be null.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.scene.social2.model.Social2User;

public interface Social2UserFetcher {
    void fetchSocialUser(Array<String> idArray, FetcherCallback<Social2User> fetcherCallback);

    void fetchGrokeEventCargo(Array<String> idArray, FetcherCallback<Cargo> fetcherCallback);

    interface FetcherCallback<T> {
        void onSuccess(Array<T> response);

        void onFailure(int responseStatus, T response);
    }

}
