/*
 * Holds an ai tuning row: character intervals, emo timing and percentages, and per-icon unlock
 * level, xp and percentage. compareTo orders rows by id, and toString prints only the id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ai implements Comparable<Ai>{
	public int id;
	public int square_chara_interval_min;
	public int square_chara_interval_max;
	public int chara_linkage_interval;
	public int emo_lottery_time;
	public int emo_display_limit;
	public int emo_display_time;
	public int icon1_unlock_lv;
	public int icon1_xp;
	public int icon2_unlock_lv;
	public int icon2_xp;
	public int icon2_percentage;
	public int icon3_unlock_lv;
	public int icon3_xp;
	public int icon3_percentage;
	public int chara_icon_interval;
	public int emo_display_percentage;

	@Override
	public int compareTo(Ai o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "Ai{" +
				"id=" + id +
				'}';
	}
}
