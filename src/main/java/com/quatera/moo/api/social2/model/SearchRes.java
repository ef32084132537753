/*
 * Reply for Search.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SearchRes extends ApiResponse {
    /**
     * Defaults to an empty array, so a reply without users gives users=[] rather than null; each
     * element prints through SocialUser.toString.
     */
    public SocialUser[] users = new SocialUser[0];

    @Override
    public String toString() {
        return "SearchRes{" +
                "users=" + Arrays.toString(users) +
                '}';
    }
}
