/*
 * Reply for RecommendDataList, extending ApiResponse for the session id and key that the request
 * class copies back into the session.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class RecommendDataListRes extends ApiResponse {
    /**
     * No default value, so it is null when the reply omits it.
     */
    public RecommendData[] recommendDataList;

    @Override
    public String toString() {
        return "RecommendDataListRes{" +
                "recommendDataList=" + Arrays.toString(recommendDataList) +
                '}';
    }
}
