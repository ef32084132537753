/*
 * Fills the stage with set_bg01 tiles at 0.66 scale, then lays three decorative images over them,
 * with set_bg02 stretched to the stage width and added last so it draws on top.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class LimitedBg extends AbstractComponent {
	private final RootStage rootStage;

	public LimitedBg(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		TextureAtlas.AtlasRegion bg01Region = atlas.findRegion("set_bg01");
		// Each tile steps by its scaled size, but its position is multiplied by 0.99, so tiles
		// overlap slightly. With a step of 66 the second tile starts at 65.34. The <= bounds add
		// one more row and column to cover any remainder.
		for (float h = 0; h <= RootStage.GAME_HEIGHT; h += bg01Region.getRegionHeight() * 0.66f) {
			for (float w = 0; w <= RootStage.GAME_WIDTH; w += bg01Region.getRegionWidth() * 0.66f) {
				AtlasImage bg01 = new AtlasImage(bg01Region);
				bg01.setScale(0.66f);
				addActor(bg01);
				PositionUtil.setAnchor(bg01, Align.bottomLeft, w * 0.99f, h * 0.99f);
			}
		}
		{
			AtlasImage bg = new AtlasImage(atlas.findRegion("set_bg03"));
			bg.setScale(0.66f);
			addActor(bg);
			PositionUtil.setAnchor(bg, Align.topLeft, 0, -70);
		}
		{
			AtlasImage bg = new AtlasImage(atlas.findRegion("set_bg04"));
			bg.setScale(0.66f);
			addActor(bg);
			PositionUtil.setAnchor(bg, Align.topRight, 0, -50);
		}
		{
			AtlasImage bg = new AtlasImage(atlas.findRegion("set_bg02"));
			// The rate makes the image exactly as wide as the stage, and height scales by the same
			// factor.
			float rate = RootStage.GAME_WIDTH / bg.getWidth();
			bg.setScale(rate);
			addActor(bg);
			PositionUtil.setAnchor(bg, Align.top, 0, 0);
		}

	}
}
