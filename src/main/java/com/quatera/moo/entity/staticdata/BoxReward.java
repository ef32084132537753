/*
 * One box_reward row: the teble_type it belongs to plus reward type, code, value and amount.
 * Unknown JSON fields are ignored and rows sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BoxReward implements Comparable<BoxReward> {
    public int id;
    public int teble_type;
    public int reward_type;
    public int reward_code;
    public int reward_value;
    public int reward_amount;

    @Override
    public int compareTo(BoxReward o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "BoxReward{" +
                "id=" + id +
                '}';
    }
}
