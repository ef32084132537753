/*
 * Holds one character quest's time window, required item, reward and state for JSON binding;
 * unknown JSON keys are skipped.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdventureCharaQuestData {
    public int id;
    public long start_millis;
    public long end_millis;
    public int state;
    public long next_start_millis;
    public int required_item_id;
    public int required_item_number;
    public int reward_item_id;
    public int reward_item_type;
    public int reward_item_number;
    /**
     * Stays true when the JSON omits this key.
     */
    public boolean first_chara_quest = true;
}
