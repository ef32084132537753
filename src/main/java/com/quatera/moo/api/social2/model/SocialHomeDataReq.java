/*
 * Request body for SocialHomeData: a code and a friendCode; either one left null prints as 'null'
 * in toString.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SocialHomeDataReq {
    public String code;
    public String friendCode;

    @Override
    public String toString() {
        return "SocialHomeDataReq{" +
                "code='" + code + '\'' +
                ", friendCode='" + friendCode + '\'' +
                '}';
    }
}
