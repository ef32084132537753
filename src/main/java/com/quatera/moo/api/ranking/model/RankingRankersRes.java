/*
 * Reply of RankingRankers. rankers starts as an empty array, so an omitted field leaves it empty
 * instead of null, and toString prints [].
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingRankersRes extends ApiResponse {
	public Ranker[] rankers = new Ranker[0];

	@Override
	public String toString() {
		return "RankingRankersRes{" +
				"rankers=" + Arrays.toString(rankers) +
				"}";
	}
}
