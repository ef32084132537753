/*
 * Provides an abstract small button that, after the base init, adds the common icon-base image at
 * 75% scale, centred in imageGroup. Subclasses supply onClick and add their own labels to
 * imageGroup, which draw over this image because they are added later.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

abstract class IconBaseButton extends CommonSmallButton {
	public IconBaseButton(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void init() {
		super.init();

		TextureAtlas ta = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion ar = ta.findRegion("common_icon_base6");
		AtlasImage image = new AtlasImage(ar);
		imageGroup.addActor(image);
		image.setScale(0.75f);
		PositionUtil.setCenter(image, 0, 0);
	}
}
