/*
 * Holds one event as decoded from the server reply. It adds event text, image links, timing,
 * reward numbers and two goal lists to the ApiResponse base. Text and image getters pick a
 * per-language field by Lang, and toString spells out every field declared here for the debug log
 * that Event writes on success.
 */
package com.quatera.moo.api.event.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * Unknown JSON properties are skipped, so extra fields in the reply do not make decoding fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventRes extends ApiResponse {

    public String id;
    public String titleJa;
    public String descriptionJa;
    public String titleEn;
    public String descriptionEn;
    public String imgUrlJa;
    public String imgUrlEn;
    public int type;
    public int scaleFactor;
    public int frequency;
    public int probability;
    public int amount;
    public String characterIds;
    public long startDate;
    public long endDate;
    public String clientVersion;
    public int targetType;
    /**
     * Either goal list stays null if the reply omits it; Arrays.toString then prints null instead
     * of throwing.
     */
    public Goal[] goalList;
    public Goal[] coopGoalList;
    public String optionalData;

    /**
     * Only JA selects the Ja field; EN and any other Lang constant fall through to the En field,
     * so an added language shows the En text.
     */
    public String getTitle(Lang lang) {
        switch (lang) {
            case JA:
                return titleJa;
            case EN:
                return titleEn;
            default:
                return titleEn;
        }
    }

    /**
     * Same choice as getTitle: JA gives descriptionJa, and anything else gives descriptionEn.
     */
    public String getDescription(Lang lang) {
        switch (lang) {
            case JA:
                return descriptionJa;
            case EN:
                return descriptionEn;
            default:
                return descriptionEn;
        }
    }

    /**
     * JA gives imgUrlJa; every other Lang value gives imgUrlEn.
     */
    public String getImgUrl(Lang lang) {
        switch (lang) {
            case JA:
                return imgUrlJa;
            case EN:
                return imgUrlEn;
            default:
                return imgUrlEn;
        }
    }

    /**
     * Strings are quoted and the goal arrays are expanded element by element through
     * Goal.toString, so nested goals show in the log.
     */
    @Override
    public String toString() {
        return "EventRes{" +
                "id='" + id + '\'' +
                ", titleJa='" + titleJa + '\'' +
                ", descriptionJa='" + descriptionJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", descriptionEn='" + descriptionEn + '\'' +
                ", imgUrlJa='" + imgUrlJa + '\'' +
                ", imgUrlEn='" + imgUrlEn + '\'' +
                ", type=" + type +
                ", scaleFactor=" + scaleFactor +
                ", frequency=" + frequency +
                ", probability=" + probability +
                ", amount=" + amount +
                ", characterIds='" + characterIds + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", clientVersion='" + clientVersion + '\'' +
                ", targetType=" + targetType +
                ", goalList=" + Arrays.toString(goalList) +
                ", coopGoalList=" + Arrays.toString(coopGoalList) +
                ", optionalData='" + optionalData + '\'' +
                '}';
    }
}
