/*
 * Two tinted images from the common atlas, stacked at the same centre. They are created in the
 * constructor but only added and positioned in init.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class IconMasu extends AbstractComponent {
	public AtlasImage masu1;
	public AtlasImage masu2;

	public IconMasu(RootStage rootStage) {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		masu1 = new AtlasImage(atlas.findRegion("collection_icon_masu1"));
		masu1.setColor(new Color(0xC7FEF8FF));
		masu2 = new AtlasImage(atlas.findRegion("collection_icon_masu2"));
		masu2.setColor(new Color(0x57B0FCFF));
	}

	@Override
	public void init() {
		addActor(masu1);
		PositionUtil.setCenter(masu1, 0, 0);

		// Added after masu1, so it is drawn on top.
		addActor(masu2);
		PositionUtil.setCenter(masu2, 0, 0);
	}
}
