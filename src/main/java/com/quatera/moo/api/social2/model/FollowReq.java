/*
 * Request body for Follow, pairing a code with a targetCode.
 */
package com.quatera.moo.api.social2.model;

public class FollowReq {
    public String code;
    public String targetCode;

    @Override
    public String toString() {
        return "FollowReq{" +
                "code='" + code + '\'' +
                ", targetCode='" + targetCode + '\'' +
                '}';
    }
}
