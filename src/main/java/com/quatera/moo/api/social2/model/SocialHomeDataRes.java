/*
 * Reply for SocialHomeData; homeData arrives as one string and is printed in quotes, so a null
 * value shows as homeData='null'.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SocialHomeDataRes extends ApiResponse {
    public String homeData;

    @Override
    public String toString() {
        return "SocialHomeDataRes{" +
                "homeData='" + homeData + '\'' +
                '}';
    }
}
