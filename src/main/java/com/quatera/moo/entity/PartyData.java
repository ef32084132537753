/*
 * Holds one party's required items, rewards, run count and timing for JSON binding.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartyData {
    public int id;
    /**
     * The reference is final, so code cannot assign a new map and changes entries in place.
     */
    public final Map<Integer, Integer> required = new HashMap<>(); // 必要アイテムid,数を格納
    public Map<Integer, Integer> rewardItem = new HashMap<>(); // 報酬アイテムid,数を格納
    public int rewardXp; // 報酬のxp量
    public int rewardShell; // 報酬のshell量
    public int total_party_count; // 開催回数
    public long open_party_millis; // 開催時刻
    public long update_reward_item_millis;
    public boolean alreadyDisplayed;
}
