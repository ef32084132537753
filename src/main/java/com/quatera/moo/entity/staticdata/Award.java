/*
 * One award row with Japanese and English names, a type with a specified value, three required
 * numbers, an enable flag and an ordering value. Unknown JSON properties are ignored and awards
 * sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Award implements Comparable<Award> {

    /**
     * Lang.JA picks name_ja; any other language gets name_en.
     */
    public String getName(Lang lang) {
        return lang == Lang.JA ? name_ja : name_en;
    }

    @Override
    public int compareTo(Award o) {
        return this.id - o.id;
    }

    public int id;
    public String name_ja;
    public String name_en;

    public int award_type;
    public int value_specified;

    public int required_number_1;
    public int required_number_2;
    public int required_number_3;

    public int enable_flag;
    public int orders;

    @Override
    public String toString() {
        return "Award{" +
                "id=" + id +
                ", name_ja=" + name_ja +
                '}';
    }
}
