/*
 * Holds one day's entry of a login bonus, read from JSON with unknown properties ignored: the day
 * number, received and special flags, the item type, code and amount, and the item text in two
 * languages.
 */
package com.quatera.moo.api.loginbonus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonusItem {
    /**
     * These are three distinct codes from 1 to 3, but today is a plain int field, so nothing in
     * this class limits it to these values.
     */
    public static final int PAST = 1;
    public static final int TODAY = 2;
    public static final int FUTURE = 3;
    public int day;
    public int today;
    public boolean isReceived;
    public boolean isSpecial;
    public int itemType;
    public String itemCode;
    public int itemValue;
    public String itemTextJa;
    public String itemTextEn;

    /**
     * JA gives itemTextJa, while EN and any other Lang give itemTextEn, even when that field is
     * null.
     */
    public String getItemText(Lang lang) {
        switch (lang) {
            case JA:
                return itemTextJa;
            case EN:
                return itemTextEn;
            default:
                return itemTextEn;
        }
    }

    @Override
    public String toString() {
        return "LoginBonusItem{" +
                "day=" + day +
                ", today=" + today +
                ", isReceived=" + isReceived +
                ", isSpecial=" + isSpecial +
                ", itemType=" + itemType +
                ", itemCode='" + itemCode + '\'' +
                ", itemValue=" + itemValue +
                ", itemTextJa='" + itemTextJa + '\'' +
                ", itemTextEn='" + itemTextEn + '\'' +
                '}';
    }
}
