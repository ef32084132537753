/*
 * Holder for animation_chara rows with linear-scan lookups by character and animation id.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class AnimationCharaHolder extends AbstractHolder<AnimationChara>{
	public static final AnimationCharaHolder INSTANCE = new AnimationCharaHolder();

	public AnimationCharaHolder() {
		super("animation_chara", AnimationChara.class);
	}

	public AnimationChara findAnimation(int charaId, int animationId) {
		// Reads the map of the shared INSTANCE rather than this object's, and returns the first
		// match in load order, or null.
		for (AnimationChara a : INSTANCE.map.values()) {
			if (a.character_id == charaId && a.animation_id == animationId) {
				return a;
			}
		}
		return null;
	}

	public Array<AnimationChara> findByAnimationId(int animationId) {
		Array<AnimationChara> result = new Array<>();
		// Collects every row with that animation_id in load order, unsorted. An empty array means
		// there was no match.
		for(AnimationChara ac : map.values()){
			if(ac.animation_id == animationId){
				result.add(ac);
			}
		}
		return result;
	}
}
