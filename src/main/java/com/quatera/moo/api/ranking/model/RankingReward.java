/*
 * One entry of RankingEventRes.rankingRewards as filled by Jackson. presentCode starts non-null,
 * unknown properties are skipped, and absent ints read as 0.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingReward {
	public int id;
	public int border;
	public int presentType;
	public String presentCode = "";
	public int value;

	@Override
	public String toString() {
		return "RankingReward{" +
				"id=" + id +
				", border=" + border +
				", presentType=" + presentType +
				", presentCode='" + presentCode + '\'' +
				", value=" + value +
				'}';
	}
}
