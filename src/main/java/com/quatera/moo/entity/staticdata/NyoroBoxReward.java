/*
 * One reward entry from the nyorobox_reward table; NyoroBoxRewardHolder groups these by their
 * table id. Rows sort by id, and toString shows the id only.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * お宝判定報酬
 * 【DB情報】
 * お宝リスト：nyorobox_reward
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroBoxReward implements Comparable<NyoroBoxReward> {
    public int id; // お宝判定報酬ID
    /**
     * NyoroBoxRewardHolder.findByTableType filters on this value; the name must match the JSON
     * property for binding.
     */
    public int teble_type; // 箱中身テーブルID
    public int reward_type; // 報酬種別
    public int reward_code; // 報酬ID
    public int reward_value; // 数値
    public int reward_amount; // 報酬数

    @Override
    public int compareTo(NyoroBoxReward o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        // Only id is printed; the reward fields are left out of the string.
        return "NyoroBoxReward{"
                + "id=" + id
                + '}';
    }
}
