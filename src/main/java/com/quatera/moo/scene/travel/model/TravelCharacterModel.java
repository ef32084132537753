/*
 * Wraps one character for the travel team or rest lists and caches the explore it is compared
 * against. The bonus checks only mean something after updateExplore has run; with no explore
 * cached they return false and getExploreId returns -1. switchEntity lets two slots trade
 * characters while the slot objects stay in place.
 */
package com.quatera.moo.scene.travel.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.scene.travel.logic.TravelDataManager;

public class TravelCharacterModel {
	private final GameData gameData;
	public Chara chara;
	private Explore explore;

	public TravelCharacterModel(final GameData gameData, final Chara chara) {
		this.gameData = gameData;
		this.chara = chara;
	}

	public static void switchEntity(final TravelCharacterModel model1, final TravelCharacterModel model2) {
		final Chara tmp = model1.chara;
		model1.chara = model2.chara;
		model2.chara = tmp;
	}

	public boolean isItemBonus() {
		return explore != null && chara.id == explore.bonus_character_id_for_item;
	}

	public boolean isMeetBonus() {
		return explore != null && chara.id == explore.bonus_character_id_to_meet;
	}

	/**
	 * A negative index clears the cached explore instead of looking one up.
	 */
	public void updateExplore(final int index) {
		explore = null;
		if (index >= 0) {
			explore = TravelDataManager.getExplore(gameData, index);
		}
	}

	public int getExploreId() {
		return explore == null ? -1 : explore.id;
	}
}
