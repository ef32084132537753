/*
 * Request body for RecommendDataList with a single code; toString shows a null code as
 * code='null'.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class RecommendDataListReq {
    public String code;

    @Override
    public String toString() {
        return "RecommendDataListReq{" +
                "code='" + code + '\'' +
                '}';
    }
}
