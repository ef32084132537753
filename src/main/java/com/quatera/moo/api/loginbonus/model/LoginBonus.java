/*
 * Holds one login-bonus campaign as read from JSON: its id, start and end values, a switch time,
 * day items, and titles, descriptions and background URLs in two languages. Jackson skips unknown
 * JSON properties instead of failing. The getters pick the text for a Lang value.
 */
package com.quatera.moo.api.loginbonus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonus {
    public long id;
    public long startDate;
    public long endDate;
    public String switchTime;
    public String titleJa;
    public String titleEn;
    public String descriptionJa;
    public String descriptionEn;
    public String bgUrlJa;
    public String bgUrlEn;

    public List<LoginBonusItem> items;

    /**
     * JA returns the Ja field, and EN or any other Lang value returns the En field. There is no
     * fallback between the fields, so JA with a null titleJa returns null. A null lang throws
     * NullPointerException from the switch on the enum.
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
     * Uses the same choice rule as getTitle, applied to the description fields.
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

    public String getBgUrl(Lang lang) {
        switch (lang) {
            case JA:
                return bgUrlJa;
            case EN:
                return bgUrlEn;
            default:
                return bgUrlEn;
        }
    }

    @Override
    public String toString() {
        return "LoginBonus{" +
                "id=" + id +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", switchTime='" + switchTime + '\'' +
                ", titleJa='" + titleJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", descriptionJa='" + descriptionJa + '\'' +
                ", descriptionEn='" + descriptionEn + '\'' +
                ", bgUrlJa='" + bgUrlJa + '\'' +
                ", bgUrlEn='" + bgUrlEn + '\'' +
                ", items=" + items +
                '}';
    }
}
