/*
 * One island treasure row with a Japanese and an English name, chosen by language in getName. Rows
 * order and compare by id only. IslandTreasureHolder drops rows whose able_flag is 0 when it
 * loads.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandTreasure implements Comparable<IslandTreasure> {
    public int id;
    public int treasure_number;
    /**
     * Rows with 0 here are taken out by IslandTreasureHolder.load and so never reach callers of
     * that holder.
     */
    public int able_flag;
    public String treasure_name_jp;
    public String treasure_name_en;
    public int treasure_area;

    @Override
    public int compareTo(IslandTreasure o) {
        return this.id - o.id;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof IslandTreasure) {
            IslandTreasure ie = (IslandTreasure)obj;
            if (this.id == ie.id) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Only Lang.JA yields the Japanese name; every other value, null included, yields the English
     * one.
     */
    public String getName(Lang lang) {
        return lang == Lang.JA ? treasure_name_jp : treasure_name_en;
    }

    @Override
    public String toString() {
        return "IslandTreasure{"
                + "id=" + id
                + ", treasure_number=" + treasure_number
                + ", able_flag=" + able_flag
                + ", treasure_name_jp=" + treasure_name_jp
                + ", treasure_name_en=" + treasure_name_en
                + ", treasure_area=" + treasure_area
                + '}';
    }
}
