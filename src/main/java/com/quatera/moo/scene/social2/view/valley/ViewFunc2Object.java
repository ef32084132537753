/*
 * Shows a function deco in a viewed farm whose image state depends on the viewed player's function
 * level compared with this tile's func2Index. The state is set once, in the constructor.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc2Object extends DecoObject {
	private final GameData gameData;

	public ViewFunc2Object(final RootStage rootStage, final ViewFarmLayer farmLayer,
			final TileData td, final GameData gameData, final DecoImage decoImage) {
		super(rootStage, null, td, decoImage);
		this.gameData = gameData;
		refresh();
	}

	@Override
	public void refresh() {
		if (td == null) return;

		TextureAtlas atlas = rootStage.assetManager
				.get(TextureAtlasConstants.DECO);
		int funcLv = UserDataManager.getFunctionLevel(gameData, func.id);
		// A level at or below the tile's index gives state 0, above it state 2; with func2Index 2,
		// level 2 gives 0 and level 3 gives 2.
		if (funcLv <= td.func2Index) {
			((Func2DecoImage) decoImage).setState(gameData, 0);
		} else {
			((Func2DecoImage) decoImage).setState(gameData, 2);
		}
	}
}
