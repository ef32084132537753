/*
 * One create_deco row describing what a decoration of a given type and id requires: a required
 * item and its cost, six tb amounts, per-weekday add ratios and a required character level. Rows
 * sort by id and unknown JSON fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateDeco implements Comparable<CreateDeco> {

    /**
     * These are the deco_type codes. CreateDecoHolder.findByDeco matches deco_type together with
     * deco_id, so one deco_id may have a separate row for each type.
     */
    public static final int DECO_TYPE_HOME = 1;
    public static final int DECO_TYPE_HOME_BG = 2;

    public int id;
    public int deco_type;
    public int deco_id;
    public int required_item;
    public int item_cost;

    public int tb1_amount;
    public int tb2_amount;
    public int tb3_amount;
    public int tb4_amount;
    public int tb5_amount;
    public int tb6_amount;

    /**
     * There is one add ratio per weekday, Monday through Sunday, each kept as its own int field.
     */
    public int mon_add_ratio;
    public int tue_add_ratio;
    public int wed_add_ratio;
    public int thu_add_ratio;
    public int fri_add_ratio;
    public int sat_add_ratio;
    public int sun_add_ratio;
    public int required_chara_lv;

    @Override
    public String toString() {
        return "CreateDeco{" +
                "id=" + id +
                ", deco_type=" + deco_type +
                ", deco_id=" + deco_id +
                ", required_item=" + required_item +
                ", item_cost=" + item_cost +
                ", tb1_amount=" + tb1_amount +
                ", tb2_amount=" + tb2_amount +
                ", tb3_amount=" + tb3_amount +
                ", tb4_amount=" + tb4_amount +
                ", tb5_amount=" + tb5_amount +
                ", tb6_amount=" + tb6_amount +
                ", mon_add_ratio=" + mon_add_ratio +
                ", tue_add_ratio=" + tue_add_ratio +
                ", wed_add_ratio=" + wed_add_ratio +
                ", thu_add_ratio=" + thu_add_ratio +
                ", fri_add_ratio=" + fri_add_ratio +
                ", sat_add_ratio=" + sat_add_ratio +
                ", sun_add_ratio=" + sun_add_ratio +
                '}';
    }

    @Override
    public int compareTo(CreateDeco o) {
        return this.id - o.id;
    }

}
