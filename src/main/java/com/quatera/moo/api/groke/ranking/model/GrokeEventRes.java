/*
 * Describes one event on top of the ApiResponse session fields: its schedule values, per-language
 * title, description, image URL and boss texts, two reward arrays and three counters. Each lang
 * getter picks the Japanese field for JA and the English field for EN or any other Lang, so
 * English is the fallback. Unknown JSON fields are ignored when the reply is parsed.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventRes extends ApiResponse {
    public String id;
    /**
     * These values are kept as longs exactly as received, and nothing in this class converts or
     * compares them.
     */
    public long announceDate;
    public long startDate;
    public long endDate;
    public long resultStartDate;
    public long resultEndDate;
    public String titleJa;
    public String titleEn;
    public BossText bossTextJa;
    public BossText bossTextEn;
    public String descriptionJa;
    public String descriptionEn;
    public String imgUrlJa;
    public String imgUrlEn;
    public String bossImageFilename;
    public String smileImageFilename;
    /**
     * Unlike the array fields of the other responses, these have no default, so they stay null
     * when the reply omits them and toString prints null.
     */
    public MilestoneReward[] milestoneRewards;
    public GrokeEventReward[] grokeRewards;
    public int point;
    public int completedCount;
    public int maxHelpCount;

    /**
     * Example: getTitle(Lang.JA) returns titleJa, while Lang.EN or any other constant returns
     * titleEn. A null lang throws NullPointerException from the switch.
     */
    public String getTitle(Lang lang) {
        String ret;
        switch (lang) {
            case JA:
                ret = titleJa;
                break;
            case EN:
                ret = titleEn;
                break;
            default:
                ret = titleEn;
                break;
        }
        return ret;
    }

    public String getImgUrl(Lang lang) {
        String ret;
        switch (lang) {
            case JA:
                ret = imgUrlJa;
                break;
            case EN:
                ret = imgUrlEn;
                break;
            default:
                ret = imgUrlEn;
                break;
        }
        return ret;
    }

    /**
     * Returns the stored BossText object itself, so a caller that changes it changes this
     * response.
     */
    public BossText getBossText(Lang lang) {
        BossText ret;
        switch (lang) {
            case JA:
                ret = bossTextJa;
                break;
            case EN:
                ret = bossTextEn;
                break;
            default:
                ret = bossTextEn;
                break;
        }
        return ret;
    }

    public String getDescription(Lang lang) {
        String ret;
        switch (lang) {
            case JA:
                ret = descriptionJa;
                break;
            case EN:
                ret = descriptionEn;
                break;
            default:
                ret = descriptionEn;
                break;
        }
        return ret;
    }

    /**
     * Prints only the fields declared here; inherited ApiResponse fields such as sessionId are
     * left out, so the debug log in GrokeEvent shows no session values.
     */
    @Override
    public String toString() {
        return "GrokeEventRes{" +
                "id='" + id + '\'' +
                ", announceDate=" + announceDate +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", resultStartDate=" + resultStartDate +
                ", resultEndDate=" + resultEndDate +
                ", titleJa='" + titleJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", bossTextJa=" + bossTextJa +
                ", bossTextEn=" + bossTextEn +
                ", descriptionJa='" + descriptionJa + '\'' +
                ", descriptionEn='" + descriptionEn + '\'' +
                ", imgUrlJa='" + imgUrlJa + '\'' +
                ", imgUrlEn='" + imgUrlEn + '\'' +
                ", bossImageFilename='" + bossImageFilename + '\'' +
                ", smileImageFilename='" + smileImageFilename + '\'' +
                ", milestoneRewards=" + Arrays.toString(milestoneRewards) +
                ", grokeRewards=" + Arrays.toString(grokeRewards) +
                ", point=" + point +
                ", completedCount=" + completedCount +
                ", maxHelpCount=" + maxHelpCount +
                '}';
    }
}
