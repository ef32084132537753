/*
 * Holder for animation_link2 rows with scans by home. getCharas lists the home's mode-1 links
 * sorted by id, and find returns the first row matching all four keys. findTap and
 * findAnimationDeco fix chara and type at 0, with mode 1 and mode 0 respectively.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;

public class AnimationLink2Holder extends AbstractHolder<AnimationLink2> {
	public static final AnimationLink2Holder INSTANCE = new AnimationLink2Holder();

	public AnimationLink2Holder() {
		super("animation_link2", AnimationLink2.class);
	}

	public Array<AnimationLink2> getCharas(int homeId) {
		Array<AnimationLink2> result = new Array<AnimationLink2>(AnimationLink2.class);
		// Keeps rows of this home with animation_mode 1 whatever their chara_id, so the row
		// findTap returns for the same home is in this list too.
		for (AnimationLink2 al : INSTANCE.map.values()) {
			if (al.home_id == homeId && al.animation_mode == 1) {
				result.add(al);
			}
		}
		result.sort();
		return result;
	}

	public AnimationLink2 find(int homeId, int charaId, int animationType, int animationMode) {
		// The first match in load order wins; like getCharas, this scan reads the shared
		// INSTANCE's map.
		for (AnimationLink2 item : INSTANCE.map.values()) {
			if (item.home_id == homeId
					&& item.chara_id == charaId
					&& item.animation_type == animationType
					&& item.animation_mode == animationMode) {

				return item;
			}
		}
		// Logs the four keys on a miss and then returns null, so callers must check the result.
		Logger.debug("NOT FOUND LINK2:" + "homeId=" + homeId + "/chara=" + charaId + "/type=" + animationType + "/mode:" + animationMode);
		return null;
	}

	public AnimationLink2 findTap(int homeId) {
		// For example, findTap(3) is find(3, 0, 0, 1) and findAnimationDeco(3) is find(3, 0, 0,
		// 0).
		return find(homeId, 0, 0, 1);
	}

	public AnimationLink2 findAnimationDeco(int homeId) {
		return find(homeId, 0, 0, 0);
	}
}
