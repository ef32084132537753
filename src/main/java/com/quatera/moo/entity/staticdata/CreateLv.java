/*
 * One create_lv row holding five rarity amounts for a given table_id and create_lv pair. Unknown
 * JSON fields are ignored, rows sort by id, and toString prints only the id, table_id and
 * create_lv.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateLv implements Comparable<CreateLv> {
    public int id;
    public int table_id;
    public int create_lv;
    public int rare1_amount;
    public int rare2_amount;
    public int rare3_amount;
    public int rare4_amount;
    public int rare5_amount;

    @Override
    public String toString() {
        return "CreateLv{" +
                "id=" + id +
                ", table_id=" + table_id +
                ", create_lv=" + create_lv;
    }

    @Override
    public int compareTo(CreateLv o) {
        return this.id - o.id;
    }

}
