/*
 * Moves an actor over 1.3 seconds from its aligned position at start to a fixed end point along an
 * arc, spinning it two full turns about its aligned origin.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

public class MaterialItemMoveAction extends TemporalAction {
	private static final float DURATION = 1.3f;
	private float startX;
	private float startY;
	protected int alignment;
	private final float endX;
	private final float endY;

	public MaterialItemMoveAction(float endX, float endY) {
		super(DURATION);
		this.alignment = Align.center;
		this.endX = endX;
		this.endY = endY;
	}

	@Override
	protected void begin() {
		startX = target.getX(alignment);
		startY = target.getY(alignment);
	}

	@Override
	protected void update(float percent) {
		float x = startX + (endX - startX) * percent;
		float y = startY + (endY - startY) * percent;
		// sin(180°·percent) is 0 at both ends and 1 at percent 0.5, so the arc peaks 150 pixels
		// above the straight line.
		y += MathUtils.sinDeg(180 * percent) * 150;
		target.setPosition(x, y, alignment);
		target.setOrigin(alignment);
		target.setRotation(360 * percent * 2);
	}

	@Override
	public void reset() {
		super.reset();
	}
}
