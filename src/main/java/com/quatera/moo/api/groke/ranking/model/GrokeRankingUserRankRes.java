/*
 * Reply holding the user's rank; GrokeRankingUserResultRes extends it with point and received.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeRankingUserRankRes extends ApiResponse {
    public int rank;

    /**
     * Only rank is printed; the ApiResponse fields are omitted.
     */
    @Override
    public String toString() {
        return "GrokeRankingUserRankRes{" +
                "rank=" + rank +
                '}';
    }
}
