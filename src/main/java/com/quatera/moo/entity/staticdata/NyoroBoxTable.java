/*
 * One row of the box table, tying a box_type to a table_type with an appearance amount.
 * NyoroBoxTableHolder selects rows by box_type. Rows sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * ニョロ箱テーブル
 * 【DB情報】
 * ボックステーブル：nyorobox_table
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroBoxTable implements Comparable<NyoroBoxTable> {
    public int id; // ニョロ箱テーブルID
    /**
     * NyoroBoxTableHolder.findByRare treats 2 as rare and 1 as not rare; rows with other values
     * are never returned.
     */
    public int box_type; // ニョロ箱テーブル種別
    public int table_type; // テーブルID
    /**
     * Appearance amount for this table within its box type.
     */
    public int table_amount; // 出現確率

    @Override
    public int compareTo(NyoroBoxTable o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "NyoroBoxTable{" +
                "id=" + id +
                ", box_type=" + box_type +
                ", table_type=" + table_type +
                ", table_amount=" + table_amount +
                '}';
    }
}
