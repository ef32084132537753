/*
 * Before the normal horizontal layout runs, sets the group's overall alignment as each child's row
 * alignment too.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

/**
 * HorizontalGroup laid out as the older libGDX one was: the alignment (top(), bottom(), ...) also
 * places each child within the row, so children of different heights line up on that edge.
 */
public class HorizontalGroup2 extends HorizontalGroup {
	@Override
	public void layout() {
		rowAlign(getAlign());
		super.layout();
	}
}
