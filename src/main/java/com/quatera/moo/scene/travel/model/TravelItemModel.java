/*
 * Holds what the item result view shows: the explore loaded once for the given slot index at
 * construction, plus the team list and reward the caller passes in.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelReward;

public class TravelItemModel {
	public final Explore explore;
	public final Array<TravelCharacterModel> team;
	public final TravelReward reward;

	TravelItemModel(final GameData gameData, final int index, final Array<TravelCharacterModel> team, final TravelReward reward) {
		this.explore = TravelDataManager.getExplore(gameData, index);
		this.team = team;
		this.reward = reward;
	}
}
