/*
 * Holds what the travel window shows for one selected slot: its Explore, its required items
 * wrapped as RequiredItemModel, and its reward item ids. update(index) rebuilds all of this from
 * GameData, and a negative index clears the selection, leaving explore null.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelLogic;

public class TravelWindowModel {
	private final GameData gameData;
	public Explore explore;
	private int index = -1;
	public final Array<RequiredItemModel> required = new Array<>(true, 4, RequiredItemModel.class);
	public final IntArray reward = new IntArray(true, 4);
	public final TravelLetterModel letter;

	public TravelWindowModel(GameData gameData) {
		this.gameData = gameData;
		this.letter = new TravelLetterModel(gameData);
	}

	/**
	 * Both lists and explore are reset first, so a negative index leaves the model empty and
	 * isSelected false.
	 */
	public final void update(int index) {
		this.index = index;
		required.clear();
		reward.clear();
		explore = null;
		if (index >= 0) {
			this.explore = TravelDataManager.getExplore(gameData, index);
			IntIntMap requiredItemData = TravelDataManager.getRequired(gameData, index);
			for (IntIntMap.Entry r : requiredItemData) {
				required.add(new RequiredItemModel(r.key, r.value));
			}

			reward.clear();
			// The dinner item id is always first in reward, followed by the material id when there
			// is one.
			reward.add(explore.reward_dinner_item_id);

			Integer materialItemId = calcRewardMaterialItem();
			if (TravelLogic.isRoomUnlocked(gameData) && materialItemId != null) {
					reward.add(materialItemId);
			}
		}
	}

	public String getIconKey() {
		// Needs a prior update with index >= 0, since explore is dereferenced.
		return "explore" + explore.id;
	}

	public boolean isSelected() {
		return index >= 0 && explore != null;
	}

	public int getIndex() {
		return index;
	}

	public IntIntMap getShortItems() {
		// Uses the stored index, which stays -1 until update is called.
		return TravelDataManager.getShortItems(gameData, index);
	}

	private Integer calcRewardMaterialItem() {
		Integer r = null;
		// Returns null when the explore has no pending material entry, which update treats as no
		// material reward.
		if (gameData.userData.travel_data.rewardMaterialItem.containsKey(this.explore.id)) {
			r = gameData.userData.travel_data.rewardMaterialItem.get(this.explore.id);
		}
		return r;
	}

	public class RequiredItemModel {
		public final Item item;
		public final int required;

		RequiredItemModel(int id, int required) {
			this.item = ItemHolder.INSTANCE.findById(id);
			this.required = required;
		}

		public String getKey() {
			return "item" + item.id;
		}

		public boolean isEnough(int possession) {
			// The check is inclusive: required 3 with possession 3 counts as enough.
			return required <= possession;
		}

		public int getId() {
			return item.id;
		}
	}
}
