/*
 * Request body for RankingBorderRankers, holding the id and code fields.
 */
package com.quatera.moo.api.ranking.model;

public class RankingBorderRankersReq {
	public String id;
	public String code;
}
