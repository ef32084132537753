/*
 * Request body for RecommendUserList: a code plus a long enableTime, which stays 0 unless set and
 * then prints as enableTime=0.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class RecommendUserListReq {
    public String code;
    public long enableTime;

    @Override
    public String toString() {
        return "RecommendUserListReq{" +
                "code='" + code + '\'' +
                ", enableTime=" + enableTime +
                '}';
    }
}
