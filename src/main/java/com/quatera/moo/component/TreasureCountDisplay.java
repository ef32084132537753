/*
 * Shows the count of obtained island treasures as bold-edged text centred on a button whose
 * background is the barometer_box atlas region. The text object is created in the constructor but
 * is added to the button's image group only in init. The number changes only when
 * refreshTreasureCountText is called. dispose frees the button first and then the text object.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.IslandTreasureManager;

public abstract class TreasureCountDisplay extends AbstractButton {

	private final BoldEdgingTextObject countTextObject;

	public TreasureCountDisplay(RootStage rootStage) {
		// A static helper supplies the background region because nothing on the instance can be
		// used before super returns.
		super(rootStage, getBackgroundAtlasRegion(rootStage.assetManager));

		this.countTextObject = new BoldEdgingTextObject(rootStage, 128, 64);
		this.countTextObject.setColor(Color.WHITE);
		this.countTextObject.setEdgeColor(new Color(0xc02020ff));
	}

	private static TextureAtlas.AtlasRegion getBackgroundAtlasRegion(AssetManager assetManager) {
		return assetManager.get(TextureAtlasConstants.BAROMETER, TextureAtlas.class).findRegion("barometer_box");
	}

	@Override
	public void init() {
		super.init();

		this.imageGroup.addActor(this.countTextObject);
		PositionUtil.setCenter(this.countTextObject, 0, 0);
	}

	public void refreshTreasureCountText() {
		int treasureCount = IslandTreasureManager.getObtainedTreasures(this.rootStage.gameData).size;
		// The count is written as a decimal string, for example 3 becomes "3", at size 34 with
		// alignment 0 and width -1.
		this.countTextObject.setText(String.valueOf(treasureCount), 34, 0, -1);
	}

	@Override
	public void dispose() {
		super.dispose();
		this.countTextObject.dispose();
	}
}
