/*
 * Id and code sent by both GrokeRankingUserProgress and GrokeRankingUserResult.
 */
package com.quatera.moo.api.groke.ranking.model;

public class GrokeRankingUserRankReq {
    public String id;
    public String code;
}
