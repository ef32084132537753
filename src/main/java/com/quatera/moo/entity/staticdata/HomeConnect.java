/*
 * Record read by Jackson, keyed by id, that holds five int arrays of connection targets split by
 * size and type: connect1_1 to connect1_4 and connect2. Records sort by ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * 接続先
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeConnect implements Comparable<HomeConnect> {
    /** 配列キー */
    public int id;
    /** 配列キー サイズ1/タイプ1 */
    public int[] connect1_1;
    /** 配列キー サイズ1/タイプ2 */
    public int[] connect1_2;
    /** 配列キー サイズ1/タイプ3 */
    public int[] connect1_3;
    /** 配列キー サイズ1/タイプ4 */
    public int[] connect1_4;
    /** 配列キー サイズ2 */
    public int[] connect2;

    @Override
    public int compareTo(final HomeConnect o) {
        return this.id - o.id;
    }

    /**
     * Each array prints through Arrays.toString, so a missing one shows as null.
     */
    @Override
    public String toString() {
        return "HomeConnect{id=" + id + ", connect1_1=" + Arrays.toString(connect1_1) + ", connect1_2=" + Arrays.toString(connect1_2) + ", connect1_3=" + Arrays.toString(
                connect1_3) + ", connect1_4=" + Arrays.toString(connect1_4) + ", connect2=" + Arrays.toString(connect2) + "}";
    }
}
