/*
 * Holds one row of the adventure2 static table, loaded through Adventure2Holder. A row carries
 * character placement, start and clear lines in _ja and _en arrays, four reward slots and one
 * bonus slot, each described by type, id, number and amount. Rows order by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * Fields take their JSON keys' names; unknown keys are skipped, and missing keys leave ints at 0
 * and arrays at null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Adventure2 implements Comparable<Adventure2> {
	public int id;
	public int chara_id;
	public int[] set_chara_position;
	public int[] move_moomin_position;
	public String[] start_character_ja;
	public String[] start_character_en;
	public String[] clear_character_ja;
	public String[] clear_character_en;
	/**
	 * The slots are flat numbered fields rather than an array, so code reading them addresses each
	 * slot by name. A slot absent from the JSON row reads as 0 in all four of its fields.
	 */
	public int reward_item1_type;
	public int reward_item1_id;
	public int reward_item1_number;
	public int reward_item1_amount;
	public int reward_item2_type;
	public int reward_item2_id;
	public int reward_item2_number;
	public int reward_item2_amount;
	public int reward_item3_type;
	public int reward_item3_id;
	public int reward_item3_number;
	public int reward_item3_amount;
	public int reward_item4_type;
	public int reward_item4_id;
	public int reward_item4_number;
	public int reward_item4_amount;
	/**
	 * The bonus slot uses the same four-field layout as the reward slots.
	 */
	public int bonus_item1_type;
	public int bonus_item1_id;
	public int bonus_item1_number;
	public int bonus_item1_amount;


	/**
	 * Lang.JA selects the _ja array and every other value, null included, selects _en. The array
	 * is returned as stored, so edits reach the shared row.
	 */
	public String[] getStartCharacter(Lang lang) {
		return lang == Lang.JA ? start_character_ja : start_character_en;
	}

	public String[] getClearCharacter(Lang lang){
		return lang == Lang.JA ? clear_character_ja : clear_character_en;
	}

	@Override
	public String toString() {
		return "Adventure2{" +
				"id=" + id +
				", chara_id=" + chara_id +
				", set_chara_position=" + Arrays.toString(set_chara_position) +
				", move_moomin_position=" + Arrays.toString(move_moomin_position) +
				", start_character_ja=" + Arrays.toString(start_character_ja) +
				", start_character_en=" + Arrays.toString(start_character_en) +
				", clear_character_ja=" + Arrays.toString(clear_character_ja) +
				", clear_character_en=" + Arrays.toString(clear_character_en) +
				", reward_item1_type=" + reward_item1_type +
				", reward_item1_id=" + reward_item1_id +
				", reward_item1_number=" + reward_item1_number +
				", reward_item1_amount=" + reward_item1_amount +
				", reward_item2_type=" + reward_item2_type +
				", reward_item2_id=" + reward_item2_id +
				", reward_item2_number=" + reward_item2_number +
				", reward_item2_amount=" + reward_item2_amount +
				", reward_item3_type=" + reward_item3_type +
				", reward_item3_id=" + reward_item3_id +
				", reward_item3_number=" + reward_item3_number +
				", reward_item3_amount=" + reward_item3_amount +
				", reward_item4_type=" + reward_item4_type +
				", reward_item4_id=" + reward_item4_id +
				", reward_item4_number=" + reward_item4_number +
				", reward_item4_amount=" + reward_item4_amount +
				", bonus_item1_type=" + bonus_item1_type +
				", bonus_item1_id=" + bonus_item1_id +
				", bonus_item1_number=" + bonus_item1_number +
				", bonus_item1_amount=" + bonus_item1_amount +
				'}';
	}

	@Override
	public int compareTo(Adventure2 o) {
		// Ascending by id: 10 against 12 gives -2, so 10 sorts first.
		return id - o.id;
	}
}
