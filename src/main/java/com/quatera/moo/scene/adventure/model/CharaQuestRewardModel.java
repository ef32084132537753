/*
 * Holds one reward entry as item id, decoded type and amount, and receiveReward credits it to the
 * player by type. The type code is decoded in the constructor, so an unknown code throws there,
 * before any reward can be granted.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;

public class CharaQuestRewardModel {
	public int reward_item_id;
	public CharaQuestRewardType reward_item_type;
	public int reward_item_number;

	public CharaQuestRewardModel(int reward_item_id, int reward_item_type, int reward_item_number) {
		this.reward_item_id = reward_item_id;
		this.reward_item_type = CharaQuestRewardType.get(reward_item_type);
		this.reward_item_number = reward_item_number;
	}

	public void receiveReward(GameData gameData, ApiCause cause) {
		switch (reward_item_type) {
			case RUBY:
				UserDataManager.addRuby(gameData, reward_item_number, cause);
				break;
			case SHELL:
				UserDataManager.addShell(gameData, reward_item_number, cause);
				// Shell rewards also count toward the SHELL ranking milestone, with a callback
				// that does nothing.
				RankingEventManager.addMilestoneProgress(gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0,
						reward_item_number, new Runnable() {
					@Override
					public void run() {
					}
				});
				break;
			case ROULETTE_TICKET:
				// For tickets the reward item id picks the ticket type.
				UserDataManager.addTicket(gameData, TicketType.valueOf(reward_item_id), reward_item_number, cause);
				break;
			case ITEM:
				// Item rewards go to the warehouse without the cause.
				WarehouseManager.addWarehouse(gameData, reward_item_id, reward_item_number);
				break;
			case DECO:
				// 見つけたデコレーションが、NEW!になるように
				UserDataManager.updateLockedNewDecos(gameData, reward_item_id);
				// Decos are stored after being flagged as new, then marked as collected.
				UserDataManager.addStorage(gameData, reward_item_id, reward_item_number);
				CollectionManager.setRouletteDecoCollected(gameData, reward_item_id);
		}
	}
}
