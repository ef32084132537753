/*
 * One appearance setting row for the treasure check, looked up by treasure_number in
 * NyoroBoxAppearHolder. Rows sort by id, and toString lists every field.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * お宝判定出現確率設定
 * 【DB情報】
 * お宝判定出現確率設定：nyorobox_appear
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroBoxAppear implements Comparable<NyoroBoxAppear> {
    public int id; // お宝判定出現確率ID
    /**
     * NyoroBoxAppearHolder.findByTreasureNumber matches on this, and 0 there is read as 1.
     */
    public int treasure_number; // 出現確率ID
    public int nyoro_number; // 出現する個体
    public int box_number; // 出現するボックス
    public int add_amount; // 確率加算値

    @Override
    public int compareTo(NyoroBoxAppear o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "NyoroBoxAppear{"
                + "id=" + id
                + ", treasure_number=" + treasure_number
                + ", nyoro_number=" + nyoro_number
                + ", box_number=" + box_number
                + ", add_amount=" + add_amount
                + '}';
    }
}
