/*
 * One box_table row linking a box_type to a table_type with a table_amount. Unknown JSON fields
 * are ignored, rows sort by id, and toString prints all four fields.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BoxTable implements Comparable<BoxTable> {
    public int id;
    public int box_type;
    public int table_type;
    public int table_amount;

    @Override
    public int compareTo(BoxTable o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "BoxTable{" +
                "id=" + id +
                ", box_type=" + box_type +
                ", table_type=" + table_type +
                ", table_amount=" + table_amount +
                '}';
    }
}
