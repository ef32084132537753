/*
 * Holds one animation_link2 row, a per-home link with four string layer arrays.
 * AnimationLink2Holder selects rows by home_id, chara_id, animation_type and animation_mode. Rows
 * order by id, and toString prints every field.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Fields take their JSON keys' names and unknown keys are skipped. A missing key leaves an int at
 * 0, which the holder's lookups then match as chara, type or mode 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationLink2 implements Comparable<AnimationLink2> {
	public int id;
	public int home_id;
	public int link_id;
	public int loop_num;
	public int anime_start;
	public int anime_speed;
	public int animation_type;
	public int animation_mode;
	public int chara_priority;
	public int[] chara_position;
	public String[] layer1;
	public String[] layer2;
	public String[] layer3;
	public String[] layer4;
	public int chara_id;
	public String[] chara_layer;
	public String[] chara_layer_flip;

	@Override
	public int compareTo(AnimationLink2 o) {
		// Ascending by id, so getCharas lists ids 3, 9, 14 in that order.
		return id-o.id;
	}

	@Override
	public String toString() {
		return "AnimationLink2{" +
				"id=" + id +
				", home_id=" + home_id +
				", chara_id=" + chara_id +
				", animation_type=" + animation_type +
				", loop_num=" + loop_num +
				", animation_mode=" + animation_mode +
				", link_id=" + link_id +
				", anime_start=" + anime_start +
				", anime_speed=" + anime_speed +
				", chara_priority=" + chara_priority +
				", chara_position=" + Arrays.toString(chara_position) +
				", chara_layer=" + Arrays.toString(chara_layer) +
				", chara_layer_flip=" + Arrays.toString(chara_layer_flip) +
				", layer1=" + Arrays.toString(layer1) +
				", layer2=" + Arrays.toString(layer2) +
				", layer3=" + Arrays.toString(layer3) +
				", layer4=" + Arrays.toString(layer4) +
				'}';
	}
}
