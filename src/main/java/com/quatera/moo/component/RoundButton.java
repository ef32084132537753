/*
 * A round button drawn from the common_button_round region of the common atlas, with its shadow
 * tinted black at 0.55 alpha.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;

public abstract class RoundButton extends AbstractButton {

	public RoundButton(RootStage rootStage) {
		super(rootStage, findRegion(rootStage));
		this.shadow.setColor(0, 0, 0, 0.55f);
	}

	/**
	 * Static so that it can run inside the super() call in the constructor.
	 */
	static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas.AtlasRegion region = atlas.findRegion("common_button_round");
		return region;
	}
}
