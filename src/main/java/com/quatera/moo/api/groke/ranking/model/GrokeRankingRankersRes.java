/*
 * Reply listing Ranker entries for GrokeEventRankers.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.ranking.model.Ranker;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeRankingRankersRes extends ApiResponse {
    /**
     * Empty by default, so a reply lacking rankers gives a zero-length array instead of null.
     */
    public Ranker[] rankers = {};

    @Override
    public String toString() {
        return "GrokeRankingRankersRes{" +
                "rankers=" + Arrays.toString(rankers) +
                '}';
    }
}
