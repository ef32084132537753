/*
 * Record read by Jackson that places one client map asset: a position array, an asset number, and
 * an area type checked against the Area constants; records sort by ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpansionMap implements Comparable<ExpansionMap> {
    /** 配列キー */
    public int id;
    /** クライアント表示位置 */
    public int[] set_position;
    /** クライアント表示画像 */
    public int set_asset;
    /** クライアント表示タイプ */
    public int set_area;

    @Override
    public int compareTo(final ExpansionMap o) {
        return this.id - o.id;
    }

    /**
     * These are the values of set_area; ExpansionMapHolder files EXPANSION records by position and
     * treats every other value as ground.
     */
    public static class Area {
        public final static int EXPANSION = 1;
        public final static int GROUND = 2;
    }

    @Override
    public String toString() {
        return "ExpansionMap{id=" + id + ", set_position=" + Arrays.toString(set_position) + ", set_asset=" + set_asset + ", set_area=" + set_area + "}";
    }

}
