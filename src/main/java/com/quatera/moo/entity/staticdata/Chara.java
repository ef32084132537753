/*
 * One character row with bilingual names, descriptions and status texts, unlock and ordering data,
 * heart ranges, encounter data and three created-item slots. Each localized getter returns the _ja
 * field for Lang.JA and the _en field for any other language. Instances sort by id, and equals
 * treats two Charas as equal when their ids match, ignoring every other field. Unknown JSON
 * properties are ignored when rows are read.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Chara implements Comparable<Chara> {
    public int id;
    public String name_ja;
    public String name_en;

    /**
     * This is an int array; toString prints it through Arrays.toString, so a null array appears as
     * null rather than throwing.
     */
    public int[] start_end_status;
    public int unlock_lv;
    public int unlock_type;
    public int character_orders;
    public int orders;
    public int[] facility_to_operate;

    public int add_heart1_min;
    public int add_heart1_max;
    public int add_heart2_min;
    public int add_heart2_max;
    public int encounter_rate;
    public int enable_flag;
    public int character_meet_safety_line;

    public String description_ja;
    public String description_en;
    public String status1_text1_ja;
    public String status1_text2_ja;
    public String status1_text3_ja;
    public String status1_text4_ja;
    public String status1_text1_en;
    public String status1_text2_en;
    public String status1_text3_en;
    public String status1_text4_en;
    public String status2_text_ja;
    public String status2_text_en;
    public String status3_text_ja;
    public String status3_text_en;
    public String status4_text_ja;
    public String status4_text_en;

    /**
     * There are three fixed id/amount slots for created items instead of an array, and toString
     * lists all three pairs.
     */
    public int create_item1_id;
    public int create_item1_amount;
    public int create_item2_id;
    public int create_item2_amount;
    public int create_item3_id;
    public int create_item3_amount;

    public String getName(Lang lang) {
        return lang == Lang.JA ? name_ja : name_en;
    }

    public String getDescription(Lang lang) {
        return lang == Lang.JA ? description_ja : description_en;
    }

    /**
     * The status1 group has four separate texts, each with its own getter, while status2 to
     * status4 carry one text each.
     */
    public String getStatus1Text1(Lang lang) {
        return lang == Lang.JA ? status1_text1_ja : status1_text1_en;
    }

    public String getStatus1Text2(Lang lang) {
        return lang == Lang.JA ? status1_text2_ja : status1_text2_en;
    }

    public String getStatus1Text3(Lang lang) {
        return lang == Lang.JA ? status1_text3_ja : status1_text3_en;
    }

    public String getStatus1Text4(Lang lang) {
        return lang == Lang.JA ? status1_text4_ja : status1_text4_en;
    }

    public String getStatus2Text(Lang lang) {
        return lang == Lang.JA ? status2_text_ja : status2_text_en;
    }

    public String getStatus3Text(Lang lang) {
        return lang == Lang.JA ? status3_text_ja : status3_text_en;
    }

    public String getStatus4Text(Lang lang) {
        return lang == Lang.JA ? status4_text_ja : status4_text_en;
    }

    /**
     * Ordering is by id alone, so sorting Charas puts them in ascending id order regardless of
     * orders or character_orders.
     */
    @Override
    public int compareTo(Chara o) {
        return this.id - o.id;
    }

    /**
     * Dumps every field, wrapping strings in single quotes and printing both int arrays with
     * Arrays.toString.
     */
    @Override
    public String toString() {
        return "Chara{" +
                "id=" + id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", start_end_status=" + Arrays.toString(start_end_status) +
                ", unlock_lv=" + unlock_lv +
                ", unlock_type=" + unlock_type +
                ", character_orders=" + character_orders +
                ", orders=" + orders +
                ", facility_to_operate=" + Arrays.toString(facility_to_operate) +
                ", add_heart1_min=" + add_heart1_min +
                ", add_heart1_max=" + add_heart1_max +
                ", add_heart2_min=" + add_heart2_min +
                ", add_heart2_max=" + add_heart2_max +
                ", encounter_rate=" + encounter_rate +
                ", enable_flag=" + enable_flag +
                ", character_meet_safety_line=" + character_meet_safety_line +
                ", description_ja='" + description_ja + '\'' +
                ", description_en='" + description_en + '\'' +
                ", status1_text1_ja='" + status1_text1_ja + '\'' +
                ", status1_text2_ja='" + status1_text2_ja + '\'' +
                ", status1_text3_ja='" + status1_text3_ja + '\'' +
                ", status1_text4_ja='" + status1_text4_ja + '\'' +
                ", status1_text1_en='" + status1_text1_en + '\'' +
                ", status1_text2_en='" + status1_text2_en + '\'' +
                ", status1_text3_en='" + status1_text3_en + '\'' +
                ", status1_text4_en='" + status1_text4_en + '\'' +
                ", status2_text_ja='" + status2_text_ja + '\'' +
                ", status2_text_en='" + status2_text_en + '\'' +
                ", status3_text_ja='" + status3_text_ja + '\'' +
                ", status3_text_en='" + status3_text_en + '\'' +
                ", status4_text_ja='" + status4_text_ja + '\'' +
                ", status4_text_en='" + status4_text_en + '\'' +
                ", create_item1_id=" + create_item1_id +
                ", create_item1_amount=" + create_item1_amount +
                ", create_item2_id=" + create_item2_id +
                ", create_item2_amount=" + create_item2_amount +
                ", create_item3_id=" + create_item3_id +
                ", create_item3_amount=" + create_item3_amount +
                '}';
    }

    /**
     * Any object that is not a Chara, including null, is unequal. Two Charas with the same id are
     * equal even if their names or texts differ, because the check goes through compareTo.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Chara) {
            Chara target = (Chara) obj;
            return this.compareTo(target) == 0;
        }
        return false;
    }
}
