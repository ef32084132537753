/*
 * Holds one row of the adventure3 static table, loaded through Adventure3Holder. A row carries
 * character placement, start and clear lines per language, one requested item given by id and
 * number, and one reward given by type, id and number. Rows order by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Adventure3 implements Comparable<Adventure3> {
	public int id;
	public int chara_id;
	public int[] set_chara_position;
	public int[] move_moomin_position;
	public String[] start_character_ja;
	public String[] start_character_en;
	public String[] clear_character_ja;
	public String[] clear_character_en;
	public int request_item_id;
	public int request_item_number;
	public int reward_item_type;
	public int reward_item_id;
	public int reward_item_number;

	/**
	 * Returns the _ja array only for Lang.JA, otherwise the _en array, without copying it.
	 */
	public String[] getStartCharacter(Lang lang) {
		return lang == Lang.JA ? start_character_ja : start_character_en;
	}

	public String[] getClearCharacter(Lang lang){
		return lang == Lang.JA ? clear_character_ja : clear_character_en;
	}

	@Override
	public String toString() {
		return "Adventure3{" +
				"id=" + id +
				", chara_id=" + chara_id +
				", set_chara_position=" + Arrays.toString(set_chara_position) +
				", move_moomin_position=" + Arrays.toString(move_moomin_position) +
				", start_character_ja=" + Arrays.toString(start_character_ja) +
				", start_character_en=" + Arrays.toString(start_character_en) +
				", clear_character_ja=" + Arrays.toString(clear_character_ja) +
				", clear_character_en=" + Arrays.toString(clear_character_en) +
				", request_item_id=" + request_item_id +
				", request_item_number=" + request_item_number +
				", reward_item_type=" + reward_item_type +
				", reward_item_id=" + reward_item_id +
				", reward_item_number=" + reward_item_number +
				'}';
	}

	@Override
	public int compareTo(Adventure3 o) {
		// Ascending by id, for example 5 against 3 gives 2, so 3 sorts first.
		return id - o.id;
	}
}
