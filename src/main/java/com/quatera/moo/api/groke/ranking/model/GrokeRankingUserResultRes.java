/*
 * Extends the rank reply with point and received, so rank is inherited and filled from the same
 * JSON object.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeRankingUserResultRes extends GrokeRankingUserRankRes {
    public int point;
    public boolean received;

    /**
     * Overrides the parent's toString so that all three fields are printed.
     */
    @Override
    public String toString() {
        return "GrokeRankingUserResultRes{" +
                "rank=" + rank +
                ", point=" + point +
                ", received=" + received +
                '}';
    }
}
