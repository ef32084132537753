/*
 * Record read by Jackson for one field expansion: its unlock level, a prerequisite expansion id,
 * start, end and board coordinate arrays, a display priority, and up to three pairs of required
 * item id and count. Instances sort by ascending id and count as equal whenever their ids match,
 * so both ordering and equality ignore every other field.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Expansion implements Comparable<Expansion> {
    /** < 配列キー > */
    public int id;
    /** < 配列キー > アンロック条件 */
    public int unlocked_lv;
    /** < 配列キー > 前提条件の畑拡張 */
    public int required_expansion_id;
    /** < 配列キー > 開始座標 */
    public int[] start_xy_position;
    /** < 配列キー > 終了座標 */
    public int[] end_xy_position;
    /** < 配列キー > ボード位置 */
    public int[] board_position;
    /** < 配列キー > 表示優先度 */
    public int display_priority;
    /** < 配列キー > 拡張に必要な外部アイテムID */
    public int required_item1_id;
    /** < 配列キー > 拡張に必要な外部アイテム個数 */
    public int required_item1_number;
    /** < 配列キー > 拡張に必要な外部アイテムID */
    public int required_item2_id;
    /** < 配列キー > 拡張に必要な外部アイテム個数 */
    public int required_item2_number;
    /** < 配列キー > 拡張に必要な外部アイテムID */
    public int required_item3_id;
    /** < 配列キー > 拡張に必要な外部アイテム個数 */
    public int required_item3_number;

    /**
     * Subtracts the ids, so the sign of the result gives the order: id 3 against id 5 yields -2,
     * and 3 sorts first.
     */
    @Override
    public int compareTo(final Expansion o) {
        return this.id - o.id;
    }

    /**
     * Only the id decides equality; a null or non-Expansion argument fails the instanceof check
     * and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj instanceof Expansion) {
            final Expansion exp = (Expansion)obj;
            if(this.id == exp.id) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Arrays print through Arrays.toString, so their contents show, and a missing array prints as
     * null.
     */
    @Override
    public String toString() {
        return "Expansion{id=" + id + ", unlocked_lv=" + unlocked_lv + ", required_expansion_id=" + required_expansion_id + ", start_xy_position=" + Arrays.toString(
                start_xy_position) + ", end_xy_position=" + Arrays.toString(end_xy_position) + ", board_position=" + Arrays.toString(board_position) + ", display_priority="
                + display_priority + ", required_item1_id=" + required_item1_id + ", required_item1_number=" + required_item1_number
                + ", required_item2_id=" + required_item2_id + ", required_item2_number=" + required_item2_number
                + ", required_item3_id=" + required_item3_id + ", required_item3_number=" + required_item3_number + "}";
    }
}
