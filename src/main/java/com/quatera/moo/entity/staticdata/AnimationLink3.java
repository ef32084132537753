/*
 * Holds one animation_link3 row, keyed by home_bg_id, with link, loop and mode settings, four
 * string layer arrays, and character layers with flipped variants; rows order by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationLink3 implements Comparable<AnimationLink3> {
	public int id;
	public int home_bg_id;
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
	public int compareTo(AnimationLink3 o) {
		return id-o.id;
	}
}
