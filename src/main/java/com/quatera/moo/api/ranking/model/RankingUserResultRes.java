/*
 * Reply of RankingUserResult. It inherits rank and adds point and received, and received reads
 * false when the reply omits it.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingUserResultRes extends RankingUserRankRes {
	public int point;
	public boolean received;

	@Override
	public String toString() {
		return "RankingUserResultRes{" +
				"rank=" + rank +
				", point=" + point +
				", received=" + received +
				'}';
	}
}
