/*
 * Request body shared by RankingUserProgress and RankingUserResult: id and code.
 */
package com.quatera.moo.api.ranking.model;

public class RankingUserRankReq {
	public String id;
	public String code;
}
