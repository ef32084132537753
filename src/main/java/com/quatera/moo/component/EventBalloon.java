/*
 * Builds a pulsing badge that shows an integer point count: a shadowed icon, a small shadowed
 * button image and an edged text label, all inside an inner group that this component scales. The
 * constructor stores values and creates the text object. init loads the atlas, lays out the
 * children, renders the current point and starts an endless shrink-and-grow loop. setPoint can
 * redraw the text at any time, while updateStretchAction and setInnerScale do nothing until init
 * has created the inner group. The flip flag mirrors the icon and moves the text offset and the
 * pulse pivot.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class EventBalloon extends AbstractComponent {
	private final RootStage rootStage;
	private final BoldEdgingTextObject textObject;
	/**
	 * Null until init runs. The pulse, any outside stretch action and setInnerScale all act on
	 * this group, so the whole badge scales around the pivot set in init.
	 */
	private Group inner;
	private int point;
	private final boolean flip;

	public EventBalloon(RootStage rootStage, int point) {
		this(rootStage, point, false);
	}

	public EventBalloon(RootStage rootStage, int point, boolean flip) {
		this.rootStage = rootStage;
		this.point = point;
		// Created here rather than in init, so dispose can release it even if init never ran.
		textObject = new BoldEdgingTextObject(rootStage, 128, 64);
		this.flip = flip;
	}

	@Override public void init() {
		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		inner = new Group();
		addActor(inner);

		AtlasImage icon = new AtlasImage(common.findRegion("event_icon_pt")) {
			@Override public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		icon.setFlip(flip);
		inner.addActor(icon);
		// The component and the inner group take the icon's scaled size, and the button and text
		// are then placed within those bounds.
		setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
		inner.setSize(getWidth(), getHeight());
		PositionUtil.setCenter(icon, 0, 0);

		AtlasImage button = new AtlasImage(common.findRegion("top_button_event")) {
			@Override public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
				super.draw(batch, parentAlpha);
			}
		};
		inner.addActor(button);
		// The factor 0.35 * 0.7 / 0.58 is about 0.4224, so a button at scale 1 ends near 0.42.
		button.setScale(button.getScaleX() * (float) 0.35 * 0.7f / 0.58f);
		PositionUtil.setAnchor(button, 8,3,5);

		inner.addActor(textObject);
		textObject.setFont(2);
		textObject.setColor(new Color(0.67843137f, 0.07450981f, 0.12156863f, 1));
		textObject.setEdgeColor(Color.WHITE);
		textObject.setScale(textObject.getScaleX() * 1.1f);
		// The text sits at offset (17.5, 2.5) when flipped and at (15, 0) otherwise, so it follows
		// the mirrored icon.
		if(flip) {
			PositionUtil.setCenter(textObject, 12.5f + 5, 2.5f);
		} else {
			PositionUtil.setCenter(textObject, 10 + 5, 0);
		}
		// Renders the point given to the constructor, or the one from a setPoint call made before
		// init.
		refresh();
		// The pivot sits on the bottom edge, 20 units from the left when flipped or from the right
		// otherwise. For example, a width of 100 gives origin x 80.
		if(flip) {
			inner.setOrigin(20, 0);
		} else {
			inner.setOrigin(inner.getWidth() - 20, 0);
		}
		// Shrinks to 75% over 0.75 s and returns to full size over 0.75 s, a 1.5 s cycle.
		// updateStretchAction removes this loop.
		inner.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(0.75f, 0.75f, 0.75f, Interpolation.fade),
				Actions.scaleTo(1.0f, 1.0f, 0.75f, Interpolation.fade)
		)));
	}

	private void refresh() {
		// Redraws the label at font size 40 with the decimal form of point; for example, 1200
		// becomes "1200".
		textObject.setText(Integer.toString(point), 40f, 0, -1);
	}

	public final void setPoint(int point) {
		this.point = point;
		refresh();
	}

	/**
	 * Clears every action on the inner group, including the pulse from init, before adding the new
	 * one.
	 */
	public void updateStretchAction(final Action stretchAction) {
		if(inner != null) {
			inner.clearActions();
			inner.addAction(stretchAction);
		}
	}

	public void setInnerScale(final float scale) {
		if(inner != null) {
			inner.setScale(scale);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		textObject.dispose();
	}
}
