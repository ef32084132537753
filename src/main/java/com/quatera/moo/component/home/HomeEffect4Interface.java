/*
 * Contract for tap-animated decorations: switch state with a completion callback, read the state,
 * and query animation length.
 */
package com.quatera.moo.component.home;

import com.quatera.moo.entity.staticdata.AnimationLink2;

public interface HomeEffect4Interface {
	public void setState(int state, AnimationLink2 animationLink, Runnable onFinish);

	public int getState();

	public float getAnimationTime(AnimationLink2 animationLink);
}
