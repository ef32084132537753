/*
 * One step of a story script read from JSON, tied to a story and a room, with an action code, a
 * target, a position, and per-language sentence and help arrays. The getters pick Japanese for
 * Lang.JA and English otherwise, and records order ascending by id. Unknown fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryScript implements Comparable<StoryScript> {
	public int id;
	public int story_id;
	public int room_id;
	public int action;
	public int target_id;
	public int position_x;
	public int position_y;
	public int position_angle;
	public int attribute;
	/**
	 * An array absent from the JSON stays null; toString prints it through Arrays.toString, which
	 * writes null for a null array.
	 */
	public int[] adjust_position;
	public String sentence_ja;
	public String sentence_en;
	public String[] image_file;
	public String[] help_title_ja;
	public String[] help_title_en;
	public String[] help_sentence_ja;
	public String[] help_sentence_en;

	public String getSentence(final Lang lang) {
		return lang == Lang.JA ? sentence_ja : sentence_en;
	}

	public String[] getHelpTitle(final Lang lang) {
		// Returns the field's own array, so changes made by the caller alter this record.
		return lang == Lang.JA ? help_title_ja : help_title_en;
	}

	public String[] getHelpSentence(final Lang lang) {
		return lang == Lang.JA ? help_sentence_ja : help_sentence_en;
	}

	@Override public int compareTo(StoryScript o) {
		return id - o.id;
	}

	@Override public String toString() {
		// Lists every field, unlike the shorter toString methods of the other records.
		return "StoryScript{" +
				"id=" + id +
				", story_id=" + story_id +
				", room_id=" + room_id +
				", action=" + action +
				", target_id=" + target_id +
				", position_x=" + position_x +
				", position_y=" + position_y +
				", position_angle=" + position_angle +
				", attribute=" + attribute +
				", adjust_position=" + Arrays.toString(adjust_position) +
				", sentence_ja='" + sentence_ja + '\'' +
				", sentence_en='" + sentence_en + '\'' +
				", image_file=" + Arrays.toString(image_file) +
				", help_title_ja=" + Arrays.toString(help_title_ja) +
				", help_title_en=" + Arrays.toString(help_title_en) +
				", help_sentence_ja=" + Arrays.toString(help_sentence_ja) +
				", help_sentence_en=" + Arrays.toString(help_sentence_en) +
				'}';
	}
}
