/*
 * Request body for RankingEvent: code, clientVersion and an int targetType.
 */
package com.quatera.moo.api.ranking.model;

public class RankingEventReq {
    public String code;
    public String clientVersion;
    public int targetType;
}
