/*
 * Reply of RankingEvent, holding the event's id, five long date fields, a titleJa/titleEn and
 * imgUrlJa/imgUrlEn pair, and its milestone and ranking reward arrays. getTitle and getImgUrl each
 * pick one member of a pair by Lang.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingEventRes extends ApiResponse {
    public String id;
    public long announceDate;
    public long startDate;
    public long endDate;
    public long resultStartDate;
    public long resultEndDate;
    public String titleJa;
    public String titleEn;
    public String imgUrlJa;
    public String imgUrlEn;
    /**
     * milestones and rankingRewards have no default, so they are null when the reply omits them.
     * Arrays.toString then prints null instead of failing.
     */
    public Milestone[] milestones;
    public RankingReward[] rankingRewards;

    /**
     * JA returns titleJa, EN returns titleEn, and any other Lang constant falls back to titleEn. A
     * null lang throws NullPointerException from the switch.
     */
    public String getTitle(Lang lang) {
        String res;
        switch (lang) {
            case JA:
                res = this.titleJa;
                break;
            case EN:
                res = this.titleEn;
                break;
            default:
                res = this.titleEn;
                break;
        }
        return res;
    }

    /**
     * Same mapping as getTitle: JA gives imgUrlJa, any other constant gives imgUrlEn, and a null
     * lang throws NullPointerException.
     */
    public String getImgUrl(Lang lang) {
        String res;
        switch (lang) {
            case JA:
                res = this.imgUrlJa;
                break;
            case EN:
                res = this.imgUrlEn;
                break;
            default:
                res = this.imgUrlEn;
                break;
        }
        return res;
    }

    @Override
    public String toString() {
        return "RankingEventRes{" +
                "id='" + id + '\'' +
                ", announceDate=" + announceDate +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", resultStartDate=" + resultStartDate +
                ", resultEndDate=" + resultEndDate +
                ", titleJa='" + titleJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", imgUrlJa='" + imgUrlJa + '\'' +
                ", imgUrlEn='" + imgUrlEn + '\'' +
                ", milestoneRewards=" + Arrays.toString(milestones) +
                ", rankingRewards=" + Arrays.toString(rankingRewards) +
                '}';
    }
}
