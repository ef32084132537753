/*
 * Request body for SocialIslandData, with the same two fields as SocialHomeDataReq; toString wraps
 * each value in quotes, for example code='a', friendCode='b'.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SocialIslandDataReq {
    public String code;
    public String friendCode;

    @Override
    public String toString() {
        return "SocialIslandDataReq{" +
                "code='" + code + '\'' +
                ", friendCode='" + friendCode + '\'' +
                '}';
    }
}
