/*
 * One box setting row: a box type and its appearance weight, used by NyoroBoxSetHolder's weighted
 * draw. Rows sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * ニョロボックス判定
 * 【DB情報】
 * ボックス設定：nyorobox_set
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroBoxSet implements Comparable<NyoroBoxSet> {
    public int id; // ニョロ判定ボックスID
    public int box_type; // ボックスID
    /**
     * Relative weight; a box's chance is this divided by the sum over every row.
     */
    public int box_amount; // 出現確率


    @Override
    public int compareTo(NyoroBoxSet o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "NyoroBoxSet{" +
                "id=" + id +
                '}';
    }


}
