/*
 * Reply for FollowerFiltering; followerIds has no default, so a reply without it leaves the field
 * null and toString prints followerIds=null.
 */
package com.quatera.moo.api.social2.model;

import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@SuppressWarnings("unused")
public class FollowerFilteringRes extends ApiResponse {
    public String[] followerIds;

    @Override
    public String toString() {
        return "FollowerFilteringRes{" +
                "followerIds=" + Arrays.toString(followerIds) +
                '}';
    }
}
