/*
 * Holds the characters of a finished party and their base progress, answers preview questions for
 * the result effect, and commits every reward to GameData. Callers register characters with
 * addCharaData and base progress with putBaseRewardProgress, then may query willBecomeResident,
 * hasEventAchievement and getEffectType, and finally call updateUserData. Both preview and commit
 * read the same shared state (charaDataList and baseRewardProgress keyed by chara id) and use the
 * same event bonus formula, so the preview matches what is written.
 */
package com.quatera.moo.scene.party.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.party.PartyLogic;
import com.quatera.moo.scene.party.PartyManager;

import java.util.TimeZone;

public class HeartUpEffectModel {
	public enum EffectType { NO_PROGRESS_CHANGE, PROGRESS_INCREASE_ONLY, CHANGE_STATUS_ONLY, BOTH }

	private class CharaData {
		final Chara chara;
		final boolean eventTarget;
		public CharaData(Chara chara, boolean eventTarget) {
			this.chara = chara;
			this.eventTarget = eventTarget;
		}
	}

	private Array<CharaData> charaDataList = new Array<>(3);
	private final IntIntMap baseRewardProgress = new IntIntMap();
	private final GameData gameData;

	public HeartUpEffectModel(GameData gameData) {
		this.gameData = gameData;
	}

	public void addCharaData(Chara chara, boolean eventTarget) {
		charaDataList.add(new CharaData(chara, eventTarget));
	}

	/**
	 * Example: (0, 0) gives NO_PROGRESS_CHANGE, (0, 1) gives CHANGE_STATUS_ONLY, (2, 0) gives
	 * PROGRESS_INCREASE_ONLY, and (1, 1) gives BOTH.
	 */
	public EffectType getEffectType(int increaseOnlyCount, int changeStatusCount) {
		return increaseOnlyCount == 0 && changeStatusCount == 0 ? EffectType.NO_PROGRESS_CHANGE
				: increaseOnlyCount == 0 ? EffectType.CHANGE_STATUS_ONLY
				: changeStatusCount == 0 ? EffectType.PROGRESS_INCREASE_ONLY
				: EffectType.BOTH;
	}

	public void putBaseRewardProgress(Chara chara, int progress) {
		baseRewardProgress.put(chara.id, progress);
	}

	public int getBaseRewardProgress(Chara chara) {
		// A character without a stored value counts as 0 progress.
		return baseRewardProgress.get(chara.id, 0);
	}

	/**
	 * Adds the event bonus, computed from the base value, to the stored base progress, then checks
	 * whether current status progress plus that gain reaches 100. Example: base 30 with current 70
	 * gives 100, so the result is true.
	 */
	public boolean willBecomeResident(Chara chara, boolean eventTarget) {
		int progress = getBaseRewardProgress(chara);
		if (eventTarget) {
			progress += EventManager.getEventReward(gameData, progress);
		}
		final int current = CollectionManager.getCharaProgressInStatus(gameData, chara.id);
		final int required = 100;
		return required <= current + progress;
	}

	public boolean hasEventAchievement(PartyLogic.EventState eventState) {
		final int point = PartyLogic.getEventPoint(eventState, charaDataList.size);
		final long now = System.currentTimeMillis();
		// Outside a party shell-up event this returns false without consulting canAchieveGoal; the
		// point value depends on the event state and how many characters attended.
		return !EventManager.isPartyShellUpEvent(gameData, now) ? false
				: EventManager.canAchieveGoal(gameData, point);
	}

	public void updateUserData(PartyModel.RewardData rewardData, PartyLogic.EventState eventState,
			TimeZone timeZone, PlatformServiceManager platformServiceManager) {
		// Shell
		UserDataManager.addShell(gameData, rewardData.shell, new ApiCause(ApiCause.CauseType.DINNER, ""));
		final long now = System.currentTimeMillis();
		// Shell gained also counts toward the SHELL milestone; the completion callback is empty.
		RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.SHELL, 0, rewardData.shell, () -> {});

		// Xp
		UserDataManager.addXp(gameData, rewardData.xp, new ApiCause(ApiCause.CauseType.DINNER, ""));

		// Item
		for (IntIntMap.Entry item : rewardData.itemMap) {
			WarehouseManager.addWarehouse(gameData, item.key, item.value);
		}

		// レシピの消費アイテム
		for (Integer itemId : PartyManager.getAllRequiredItemId(gameData)) {
			// Consumption is scaled by party size with a minimum of 1, matching
			// PartyModel.getNumberOfItemRequired. Example: a recipe needing 2 with 3 characters
			// removes 6; with no characters it removes 2.
			final int n = PartyManager.getNumberOfItemRequired(gameData, itemId) * Math.max(1, charaDataList.size);
			WarehouseManager.addWarehouse(gameData, itemId, -n);
		}

		// Chara progress
		for (CharaData chara : charaDataList) {
			// remove reward
			gameData.userData.party_data.rewardItem.put(chara.chara.id, 0);

			// Same computation as willBecomeResident, so the progress added equals what the
			// preview predicted.
			int progress = getBaseRewardProgress(chara.chara);
			if (chara.eventTarget) {
				progress += EventManager.getEventReward(gameData, progress);
			}
			CollectionManager.addCharaProgress(gameData, chara.chara.id, progress);
		}

		// party mode
		PartyManager.incrementPartyCount(gameData);
		// If no award matches this type, the award step is skipped.
		final Award award = AwardHolder.INSTANCE.findByType(4, 0);
		if (award != null) {
			CollectionManager.incrementAwardProgress(gameData, award.id);
		}

		// update
		PartyManager.updatePartyData(gameData, timeZone);

		// Same point formula as hasEventAchievement; shell-up events add event progress, ranking
		// events add ranking points plus EVENT_POINT milestone progress, and any other state
		// changes nothing.
		final int point = PartyLogic.getEventPoint(eventState, charaDataList.size);
		switch (eventState) {
			case SHELL_UP_EVENT:
				EventManager.incrementEventProgress(gameData, point);
				break;
			case RANKING_EVENT:
				RankingEventManager.addRankingPoint(gameData, now, point);
				RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, point, () -> {});
				break;
			default:
				// Do nothing
				break;
		}

		platformServiceManager.enableCheck();
	}
}
