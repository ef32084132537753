/*
 * Holds one row of the adventure static table, loaded through AdventureHolder. A row carries
 * character and position arrays, shell and ruby shorten-time fields, asset names, and start,
 * mission and clear texts stored twice, once in _ja and once in _en fields. The getters pick one
 * language of each text pair, and compareTo orders rows by id for the holder's sorted listing.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * Jackson maps each JSON key onto the public field of the same snake_case name and skips unknown
 * keys. A key missing from a row leaves an int at 0 and a string or array at null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Adventure implements Comparable<Adventure> {
	public int id;
	public int chara_id;
	public int shell_shorten_time_cost;
	public int shell_shorten_time;
	public int ruby_shorten_time_cost;
	public int ruby_shorten_time;
	public int max_time;
	public int[] set_position;
	public int[] set_chara_position;
	public String asset_1;
	public String asset_2;
	public String asset_3;
	public int remain_flag;
	public int add_heart;
	public int[] move_moomin_position;
	public String start_title_ja;
	public String start_title_en;
	public String start_sentence_ja;
	public String start_sentence_en;
	public String[] start_character_ja;
	public String[] start_character_en;

	public int[] move_help_position;
	public String mission_name_ja;
	public String mission_name_en;
	public String clear_title_ja;
	public String clear_title_en;
	public String clear_sentence_ja;
	public String clear_sentence_en;
	public String[] clear_character_ja;
	public String[] clear_character_en;
	public String clear_notification_ja;
	public String clear_notification_en;
	public int[] move_chara_position;

	/**
	 * Every language getter here returns the _ja field only when lang is exactly Lang.JA; any
	 * other value, null included, gets the _en field.
	 */
	public String getMissionName(Lang lang){
		return lang == Lang.JA ? mission_name_ja : mission_name_en;
	}

	public String getStartTitle(Lang lang) {
		return lang == Lang.JA ? start_title_ja : start_title_en;
	}

	public String getStartSentence(Lang lang) {
		return lang == Lang.JA ? start_sentence_ja : start_sentence_en;
	}

	/**
	 * Returns the stored array itself, not a copy, so changing its elements changes the shared row
	 * that later callers of the holder also see.
	 */
	public String[] getStartCharacter(Lang lang) {
		return lang == Lang.JA ? start_character_ja : start_character_en;
	}

	public String getClearTitle(Lang lang) {
		return lang == Lang.JA ? clear_title_ja : clear_title_en;
	}

	public String getClearSentence(Lang lang){
		return lang == Lang.JA ? clear_sentence_ja : clear_sentence_en;
	}

	/**
	 * Same selection rule and same shared array as getStartCharacter, applied to the clear lines.
	 */
	public String[] getClearCharacter(Lang lang){
		return lang == Lang.JA ? clear_character_ja : clear_character_en;
	}

	public String getClearNotification(Lang lang){
		return lang == Lang.JA ? clear_notification_ja : clear_notification_en;
	}

	@Override
	public String toString() {
		return "Adventure{" +
				"id=" + id +
				", chara_id=" + chara_id +
				", shell_shorten_time_cost=" + shell_shorten_time_cost +
				", shell_shorten_time=" + shell_shorten_time +
				", ruby_shorten_time_cost=" + ruby_shorten_time_cost +
				", ruby_shorten_time=" + ruby_shorten_time +
				", max_time=" + max_time +
				", set_position=" + Arrays.toString(set_position) +
				", set_chara_position=" + Arrays.toString(set_chara_position) +
				", asset_1='" + asset_1 + '\'' +
				", asset_2='" + asset_2 + '\'' +
				", asset_3='" + asset_3 + '\'' +
				", remain_flag=" + remain_flag +
				", add_heart=" + add_heart +
				", start_title_ja='" + start_title_ja + '\'' +
				", start_title_en='" + start_title_en + '\'' +
				", start_sentence_ja='" + start_sentence_ja + '\'' +
				", start_sentence_en='" + start_sentence_en + '\'' +
				", start_character_ja=" + Arrays.toString(start_character_ja) +
				", start_character_en=" + Arrays.toString(start_character_en) +
				", clear_title_ja='" + clear_title_ja + '\'' +
				", clear_title_en='" + clear_title_en + '\'' +
				", clear_sentence_ja='" + clear_sentence_ja + '\'' +
				", clear_sentence_en='" + clear_sentence_en + '\'' +
				", clear_character_ja=" + Arrays.toString(clear_character_ja) +
				", clear_character_en=" + Arrays.toString(clear_character_en) +
				'}';
	}

	@Override
	public int compareTo(Adventure o) {
		// Negative when this id is smaller: ids 4 and 9 give -5, so 4 comes first in findAll.
		return id - o.id;
	}
}
