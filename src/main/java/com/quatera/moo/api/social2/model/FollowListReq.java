/*
 * Request body for FollowList; limit and offset are ints, so any left unset stay 0.
 */
package com.quatera.moo.api.social2.model;

public class FollowListReq {
    public String code;
    public int limit;
    public int offset;

    @Override
    public String toString() {
        return "FollowListReq{" +
                "code='" + code + '\'' +
                ", limit=" + limit +
                ", offset=" + offset +
                '}';
    }
}
