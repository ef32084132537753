/*
 * Reply of RankingBorderRankers. borderRankers starts as an empty array, so it stays empty rather
 * than null when the reply omits that field.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingBorderRankersRes extends ApiResponse {
	public BorderRanker[] borderRankers = new BorderRanker[0];

	@Override
	public String toString() {
		return "RankingRankersRes{" +
				"borderRankers=" + Arrays.toString(borderRankers) +
				"}";
	}
}
