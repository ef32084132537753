/*
 * Applies the rewards of one finished travel slot to the game data and answers result-screen
 * questions about that slot. The constructor looks up the slot's Explore and reads the cargo flag
 * once. receive then grants shell, XP, event points, dinner items, material, the chara meeting and
 * at most one of expansion, egg, island expansion or ruby. It also deducts the required items,
 * advances the travel counters and ends with the slot update calls. The is* queries read the same
 * GameData and reward and do not depend on receive having run.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.logic.TravelReward;

public class TravelResultModel {
	private final GameData gameData;
	private final int index;
	public final TravelReward reward;
	public final Explore explore;
	private final boolean isEnabledCargo;

	/**
	 * isEnabledCargo is read only here, so isGrokeSlot reports the cargo state at construction
	 * even if it changes later.
	 */
	public TravelResultModel(GameData gameData, int index, TravelReward reward) {
		this.gameData = gameData;
		this.index = index;
		this.reward = reward;
		this.explore = TravelDataManager.getExplore(gameData, index);
		this.isEnabledCargo = GrokeEventManager.isEnabledCargo(gameData);
	}

	public void receive(boolean tutorial) {
		// One timestamp is taken so every ranking event call in this method uses the same time.
		final long now = System.currentTimeMillis();

		//報酬の貝を加算
		UserDataManager.addShell(gameData, reward.shell, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + this.explore.id));
		// Shell goes to the SHELL milestone even when it is zero, and the callback passed is a
		// no-op.
		RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.SHELL, 0, this.reward.shell, new Runnable() {
			@Override
			public void run() {
			}
		});
		//報酬のXPを加算
		if (this.reward.xp > 0) {
			UserDataManager.addXp(gameData, this.reward.xp, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + this.explore.id));
		}

		//報酬のイベントポイントを加算
		EventManager.incrementEventProgress(gameData, this.reward.eventPoint);
		// Event points are fed unconditionally to three places: event progress, ranking points and
		// the EVENT_POINT milestone.
		RankingEventManager.addRankingPoint(gameData, now, this.reward.eventPoint);
		RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, this.reward.eventPoint, new Runnable() {
			@Override
			public void run() {
			}
		});

		//報酬の料理を加算
		WarehouseManager.addWarehouse(gameData, this.explore.reward_dinner_item_id, this.reward.dinnerItemAmount);

		//部屋が解放済みで素材報酬がある場合、素材を加算して予定の素材報酬を消す
		if (TravelLogic.isRoomUnlocked(gameData) && this.reward.material > 0) {
			WarehouseManager.addWarehouse(gameData, this.reward.material, 1);
			// The pending material entry for this explore is removed only when the material was
			// granted, so a locked room leaves it in rewardMaterialItem.
			this.gameData.userData.travel_data.rewardMaterialItem.remove(this.explore.id);
		}

		// 出会えなかった回数を加算
		TravelDataManager.incrementNotMeetCount(this.gameData);
		//出会えなかった回数をリセット + 出会えた
		if (this.reward.meet != null) {
			// Progress added is the normal and event amounts summed, e.g. 2 + 1 adds 3.
			CollectionManager.addCharaProgress(gameData, this.reward.meet.id, reward.progressAmount + reward.progressAmountEvent);
			TravelDataManager.resetNotMeetCount(gameData, this.reward.meet.id);

			TravelDataManager.incrementExploreMeetCount(gameData, this.explore);

			//クエストの進行度加算（条件：出会えたキャラを使用する。ここでいう出会えたキャラは報酬画面で排出されたキャラ）
			QuestManager.progressQuestType22(gameData, this.reward.meet.id);
		}

		//報酬の卵・ルビー・住民・島拡張を加算
		if (this.reward.expansion > 0) {
			WarehouseManager.addWarehouse(gameData, this.reward.expansion, 1);
		} else if(this.reward.egg > 0){
			WarehouseManager.addWarehouse(gameData, this.reward.egg, 1);
		} else if (this.reward.islandExpansion > 0){
			WarehouseManager.addWarehouse(gameData, this.reward.islandExpansion, 1);
		} else if (this.reward.ruby > 0) {
			UserDataManager.addRuby(gameData, reward.ruby, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
		}

		//旅行で使用した必要アイテム分は差し引く
		IntIntMap required = TravelDataManager.getRequired(this.gameData, this.index);
		// Each required amount is passed negated, e.g. an entry of 3 for item 12 calls
		// addWarehouse(12, -3); the map is read here, before update runs at the end.
		for (IntIntMap.Entry e : required) {
			WarehouseManager.addWarehouse(gameData, e.key, -e.value);
		}

		//はじめての旅ならelementを追加
		if (TravelDataManager.isNew(gameData, explore)) {
			TravelDataManager.addNewExplore(gameData, this.explore);
		}
		//旅を行った回数を加算
		TravelDataManager.incrementTravelCount(gameData);

		RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.TRAVEL, 0, 1, new Runnable() {
			@Override
			public void run() {
			}
		});

		if (!tutorial) {
			//キャラクター図鑑アワードに紐づく旅行に行った回数の進捗を加算
			Award award = AwardHolder.INSTANCE.findByType(3, 0);
			if (award != null) {
				CollectionManager.incrementAwardProgress(gameData, award.id);
			}
		}

		//クエスト進捗加算
		QuestManager.progressQuestType20(gameData, explore.id);

		TravelDataManager.updateEventExec(gameData, this.index);
		TravelDataManager.update(gameData, this.index);
		TravelDataManager.clearLetter(this.gameData);
	}

	public boolean isAchieveGoal() {
		long now = System.currentTimeMillis();
		// True only when a travel reward-up event is active now, this slot is the event slot, and
		// canAchieveGoal accepts this reward's event points.
		return TravelEventLogic.hasTravelRewardUpEvent(gameData, now) && gameData.userData.travel_data.event_index == this.index && EventManager.canAchieveGoal(gameData, this.reward.eventPoint);
	}

	public boolean isGrokeSlot() {
		return TravelDataManager.isGrokeAppearingSlot(gameData, this.index) && isEnabledCargo;
	}

	public boolean isCompleteRankingEventMilestone() {
		long now = System.currentTimeMillis();
		return RankingEventManager.isCompleteMilestone(gameData, now);
	}

	public boolean isCharaProgressComplete() {
		if (this.reward.meet != null) {
			int currentPoint = CollectionManager.getCharaProgressInStatus(gameData, this.reward.meet.id);
			// Returns false when no chara was met; otherwise true only when the in-status progress
			// reads exactly 0.
			return currentPoint == 0;
		}
		return false;
	}
}
