/*
 * Request body for RankingRankers. offset and limit are sent along with id and code.
 */
package com.quatera.moo.api.ranking.model;

public class RankingRankersReq {
	public String id;
	public String code;
	public int offset;
	public int limit;
}
