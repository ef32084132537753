/*
 * Request body for RankingReceive, carrying only id and code.
 */
package com.quatera.moo.api.ranking.model;

public class RankingReceiveReq {
	public String id;
	public String code;
}
