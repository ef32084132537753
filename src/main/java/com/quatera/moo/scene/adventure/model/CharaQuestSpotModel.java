/*
 * Wraps the one chara quest held in userData.adventure_chara_quest_data together with its static
 * Adventure2 row and character. The constructor builds the required item and reward from the saved
 * quest data and rolls the bonus once, so a new instance means a new roll. State moves go through
 * AdventureCharaQuestDataManager and are read back live by getState. pay deducts the required
 * items, and getReward and getBonus grant rewards; the shown code enforces no order between these
 * calls.
 */
package com.quatera.moo.scene.adventure.model;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.AdventureCharaQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;

public class CharaQuestSpotModel {
	private final GameData gameData;
	public final Adventure2 adventure2;
	public CharaQuestItemModel requiredItemModel;
	public CharaQuestRewardModel rewardModel;
	/**
	 * Always replaced in the constructor; stays null when the bonus roll fails.
	 */
	public CharaQuestRewardModel bonusModel = null;
	public final Chara chara;

	public CharaQuestSpotModel(GameData gameData, Adventure2 adventureData) {
		this.gameData = gameData;
		this.adventure2 = adventureData;
		this.chara = CharaHolder.INSTANCE.findById(adventureData.chara_id);

		AdventureCharaQuestData data = gameData.userData.adventure_chara_quest_data;
		// Item counts and rewards come from the saved quest data, not the static row.
		this.requiredItemModel = new CharaQuestItemModel(gameData, data.required_item_id, data.required_item_number);
		this.rewardModel = new CharaQuestRewardModel(data.reward_item_id, data.reward_item_type, data.reward_item_number);

		// ボーナスの計算
		this.bonusModel = calcBonus(adventureData);
	}

	public CharaQuestState getState() {
		// Read from save data on each call, so it reflects state changes made elsewhere.
		return CharaQuestState.get(gameData.userData.adventure_chara_quest_data.state);
	}

	public void toActiveState() {
		AdventureCharaQuestDataManager.updateState(gameData, gameData.userData.adventure_chara_quest_data, CharaQuestState.ACTIVE);
	}

	public void toClearState() {
		AdventureCharaQuestDataManager.updateState(gameData, gameData.userData.adventure_chara_quest_data, CharaQuestState.CLEAR);
		// Award progress for the award found by type 16, sub 0, goes up once per call when that
		// award exists.
		Award award = AwardHolder.INSTANCE.findByType(16, 0);
		if (award != null) {
			CollectionManager.incrementAwardProgress(gameData, award.id);
		}
	}

	public void pay() {
		Logger.debug("Chara Quest pay costs");
		// Subtracts the required count by adding its negative.
		WarehouseManager.addWarehouse(gameData, requiredItemModel.item.id, -requiredItemModel.required);
		// Refreshes own so it matches the warehouse after the deduction.
		requiredItemModel.own = WarehouseManager.getWarehouse(gameData, requiredItemModel.item.id);
	}

	private CharaQuestRewardModel calcBonus(Adventure2 adventureData) {
		CharaQuestRewardModel bonusModel = null;
		// MathUtils.random with ints includes both ends, giving 1000 values; an amount of 50
		// succeeds for 0 to 49, i.e. 5%, 0 never succeeds and 1000 or more always does.
		int bonus_percentage = MathUtils.random(0, 999); // bonus_item1_amount は千分率
		if (bonus_percentage < adventureData.bonus_item1_amount) {
			bonusModel = new CharaQuestRewardModel(
					adventureData.bonus_item1_id,
					adventureData.bonus_item1_type,
					adventureData.bonus_item1_number
			);
		}
		return bonusModel;
	}

	public void getReward() {
		Logger.debug("Chara Quest get rewards");
		// The cause tags the grant with this quest's Adventure2 id.
		ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "adventure2_id=" + this.adventure2.id);
		rewardModel.receiveReward(gameData, cause);

		long now = System.currentTimeMillis();
		// Always 20 points, credited both as ranking points and as event-point milestone progress
		// with a callback that does nothing.
		int points = AdventureDataManager.getEarnableRankingEventPointAtTime();
		RankingEventManager.addRankingPoint(gameData, now, points);
		RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, points, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void getBonus() {
		Logger.debug("Chara Quest get bonus");
		// Does nothing when the constructor's roll produced no bonus.
		if (bonusModel != null) {
			ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "adventure2_id=" + this.adventure2.id);
			bonusModel.receiveReward(gameData, cause);
		}
	}
}
