/*
 * Reply for FollowList, decoded with any unknown JSON properties ignored.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class FollowListRes extends ApiResponse {
    /**
     * An empty array by default, so a reply with no users field leaves it empty rather than null,
     * and toString prints users=[].
     */
    public FollowListUser[] users = new FollowListUser[0];

    @Override
    public String toString() {
        return "FollowListRes{" +
                "users=" + Arrays.toString(users) +
                '}';
    }
}
