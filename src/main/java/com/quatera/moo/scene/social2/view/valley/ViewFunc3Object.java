/*
 * Shows a function deco in a viewed farm as state 0 while the viewed player's function level is 0
 * and state 1 once it is any other value. The state is set once, in the constructor, from the
 * stored game data.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc3Object extends DecoObject {

	private final GameData gameData;

	public ViewFunc3Object(final RootStage rootStage, final ViewFarmLayer farmLayer,
			final TileData td, final GameData gameData, final DecoImage decoImage) {
		super(rootStage, null, td, decoImage);
		this.gameData = gameData;
		refresh();
	}

	@Override
	public void refresh() {
		// A tile without data leaves the image in its existing state.
		if (td == null) return;

		if (UserDataManager.getFunctionLevel(gameData, func.id) == 0) {
			((Func3DecoImage) decoImage).setState(gameData, 0);
		} else {
			((Func3DecoImage) decoImage).setState(gameData, 1);
		}
	}
}
