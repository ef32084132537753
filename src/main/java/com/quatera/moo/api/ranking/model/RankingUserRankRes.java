/*
 * Reply of RankingUserProgress, adding one rank value on top of ApiResponse. It is also the parent
 * that RankingUserResultRes extends.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingUserRankRes extends ApiResponse {
    public int rank;

    @Override
    public String toString() {
        return "RankingUserProgressRes{" +
                "rank=" + rank +
                '}';
    }
}
