/*
 * Builds a pulsing event icon: a shadowed atlas image with a localized caption, grouped in one
 * content layer that scales in an endless loop. init builds that layer, sizes this component to
 * match and pins the layer to the bottom-left corner. The caption's font size is lowered one step
 * at a time until its measured height fits. dispose releases the caption's text object only if
 * init created it.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class EventIcon extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * Set only inside makeContentLayer, so it stays null if init never ran, and dispose checks for
	 * that.
	 */
	private TextObject to;

	public EventIcon(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		Group contentLayer = makeContentLayer();
		setSize(contentLayer.getWidth(), contentLayer.getHeight());
		addActor(contentLayer);
		contentLayer.setPosition(0, 0, Align.bottomLeft);
	}

	@Override
	public void dispose() {
		super.dispose();
		if(to != null) {
			to.dispose();
		}
	}

	private Group makeContentLayer() {
		Group result = new Group();
		// The pulse pivots around x 95 on the bottom edge of the layer.
		result.setOrigin(95, 0);
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage icon = new AtlasImage(atlas.findRegion("event_icon")) {
			@Override public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		result.setSize(icon.getWidth(), icon.getHeight());
		result.addActor(icon);
		PositionUtil.setCenter(icon, 0, 0);

		to = new TextObject(rootStage, 128, 64);
		String text = LocalizeHolder.INSTANCE.getText("limited_event11");
		to.setFont(1);
		float fontSize = 26;
		// Starts at size 26. The loop below reads the second entry of the returned array as the
		// rendered height.
		int[] measured = to.setText(text, fontSize, 0, 120);
		// shrink the font until the text fits the height
		while(measured[1] > 40) {
			// Each pass lowers the size by one and measures again; if size 26 measures 46 high and
			// size 24 measures 39, two passes stop at 24. If the size reaches 0, the loop breaks
			// and the text keeps its last setting at size 1.
			fontSize = fontSize - 1;
			if(fontSize <= 0) {
				break;
			}
			measured = to.setText(text, fontSize, 0, 120);
		}
		result.addActor(to);
		// The caption is centred on the icon, 5 units higher.
		PositionUtil.setCenter(to, 0, 5);

		result.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.scaleTo(0.75f, 0.75f, 0.75f, Interpolation.fade),
								Actions.scaleTo(1.0f, 1.0f, 0.75f, Interpolation.fade)
						)
				)
		);
		return result;
	}
}
