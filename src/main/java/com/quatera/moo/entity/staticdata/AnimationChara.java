/*
 * Holds one animation_chara row that ties a character_id and an animation_id to a layer1 int
 * array, an animation type and a speed. Rows order by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationChara implements Comparable<AnimationChara> {
	public int id;
	public int character_id;
	public int animation_id;
	public int[] layer1;
	public int animation_type;
	public int speed;

	@Override
	public int compareTo(AnimationChara o) {
		// Ascending by id: 8 against 6 gives 2, so 6 comes first.
		return id - o.id;
	}

	@Override
	public String toString() {
		return "AnimationChara{"+
				"id=" + id +
				", character_id=" + character_id +
				", animation_id=" + animation_id +
				", layer1=" + Arrays.toString(layer1) +
				", animation_type=" + animation_type +
				", speed=" + speed +
				'}';
	}
}
