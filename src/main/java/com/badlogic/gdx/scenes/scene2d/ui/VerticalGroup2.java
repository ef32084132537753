/*
 * Before the normal vertical layout runs, sets the group's overall alignment as each child's
 * column alignment too.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

/**
 * VerticalGroup laid out as the older libGDX one was: the alignment (left(), center(), ...) also
 * places each child within the column, so children of different widths line up on that edge.
 */
public class VerticalGroup2 extends VerticalGroup {
	@Override
	public void layout() {
		columnAlign(getAlign());
		super.layout();
	}
}
