/*
 * Holds one animation_link row for a shop_id: link and loop settings, animation type and mode,
 * character priority and position, nine string layer arrays, and character layers with flipped
 * variants. Unknown JSON keys are ignored, and rows order by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationLink implements Comparable<AnimationLink> {
	public int id;
	public int shop_id;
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
	public String[] layer5;
	public String[] layer6;
	public String[] layer7;
	public String[] layer8;
	public String[] layer9;
	public int chara_id;
	public String[] chara_layer;
	public String[] chara_layer_flip;

	@Override
	public int compareTo(AnimationLink o) {
		return id-o.id;
	}
}
