/*
 * Reply to the border rankers call, adding a BorderRanker array to the common ApiResponse fields.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.ranking.model.BorderRanker;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventBorderRankersRes extends ApiResponse {
    /**
     * Starts empty, so a reply without this field yields an empty array rather than null.
     */
    public BorderRanker[] borderRankers = {};

    @Override
    public String toString() {
        return "GrokeEventBorderRankersRes{" +
                "borderRankers=" + Arrays.toString(borderRankers) +
                '}';
    }
}
