/*
 * A square shop item record read from JSON, with the Japanese or English name and popup text
 * picked by Lang, land restriction checks built on bg_only_type, and ordering by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareShop implements Comparable<SquareShop> {
    public int id;
    public String name_ja;
    public String name_en;
    public String popup_text_ja;
    public String popup_text_en;
    public int sell_flag;
    public int currency_type;
    public int rare;
    public int price;
    public int orders;
    public int bg_only_type;

    public String getName(final Lang lang) {
        // Any Lang other than JA, including null, gives the English text, and getPopupText follows
        // the same rule.
        return lang == Lang.JA ? name_ja : name_en;
    }

    public String getPopupText(final Lang lang) {
        return lang == Lang.JA ? popup_text_ja : popup_text_en;
    }

    @Override
    public int compareTo(final SquareShop o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "SquareShop{" +
                "id=" + id +
                '}';
    }

    public boolean isForOnlySnowLand() {
        // isForOnlySnowLand is true for 1 and isForOnlyNormalLand for 2; any other value makes
        // both checks false.
        return bg_only_type == 1;
    }

    public boolean isForOnlyNormalLand() {
        return bg_only_type == 2;
    }
}
