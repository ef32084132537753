/*
 * Reply carrying rank, point and a received flag alongside the common ApiResponse fields.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventUserRankRes extends ApiResponse {
    public int rank;
    public int point;
    public boolean received;
}
