/*
 * A shop item record read from JSON, with per-language text chosen by getters, land restriction
 * checks built on bg_only_type, and an ordering by id; unknown JSON fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shop implements Comparable<Shop> {
	public int id;
	public int size;
	public int tall_flag;
	public int move_flag;
	public int character_move_flag;
	public int rare;
	public int sell_flag;
	public int price;
	/**
	 * Compared against the codes in CurrencyType.
	 */
	public int currency_type;
	public int unlocked_lv;
	public int purchase_limit;
	public int tab_number;
	public int orders;
	public int animation;
	public int effect;
	public int land_effect;
	public int bg_only_type;
	public int collabo_flag;
	public int priority;
	public int grid_position;
	public String name_ja;
	public String name_en;
	public String popup_text_ja;
	public String popup_text_en;
	public String unlock_text_ja;
	public String unlock_text_en;
	/**
	 * Takes the place of name_ja when sorting in Japanese; see getNameForSort.
	 */
	public String yomigana;

	@JsonIgnoreProperties
	public String getName(final Lang lang) {
		return lang == Lang.JA ? name_ja : name_en;
	}

	@JsonIgnoreProperties
	public String getPopupText(final Lang lang) {
		return lang == Lang.JA ? popup_text_ja : popup_text_en;
	}

	@JsonIgnoreProperties
	public String getUnlockText(final Lang lang) {
		// Written with equals rather than ==, but for an enum this picks the same branch: any
		// value other than JA, including null, gives the English text.
		return Lang.JA.equals(lang) ? unlock_text_ja : unlock_text_en;
	}

	@Override public int compareTo(Shop o) {
		return id - o.id;
	}

	@Override public String toString() {
		return "Shop{" +
				"id=" + id +
				", name_ja=" + name_ja +
				'}';
	}

	public boolean isForOnlySnowLand(){
		// isForOnlySnowLand is true for 1 and isForOnlyNormalLand for 2; any other value, such as
		// 0, makes both checks false.
		return bg_only_type == 1;
	}

	public boolean isForOnlyNormalLand(){
		return bg_only_type == 2;
	}

	@JsonIgnoreProperties
	public String getNameForSort(final Lang lang) {
		// The Japanese sort key is the yomigana reading rather than the display name, so Japanese
		// ordering follows pronunciation.
		return lang == Lang.JA ? yomigana : name_en;
	}

	/**
	 * Currency codes matched against currency_type.
	 */
	public static class CurrencyType {
		public static final int RUBY = 1;
		public static final int SHELL = 2;
		public static final int EGG = 3;
		public static final int GOLDEN_EGG = 4;
	}
}
