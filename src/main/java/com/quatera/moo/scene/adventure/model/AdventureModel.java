/*
 * Builds, for one scene, a SpotModel for each adventure whose unlock conditions the player meets,
 * creating missing save entries along the way. It then answers the scene's queries: cleared spots
 * that stay visible, the one unfinished spot to show, the current chara quest spot, the Nyoro
 * island phase and tutorial status. The spot list is fixed in the constructor, so later unlocks
 * appear only in a new model. Progress changes go to GameData directly, not through this model.
 */
package com.quatera.moo.scene.adventure.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.AdventureHolder;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;
import com.quatera.moo.scene.adventure.logic.SpotState;

import java.util.Comparator;

/**
 * 冒険モデル
 *
 * このモデルのデータは起動中に変更しても破棄しても良いものとする
 * 冒険の進行などのデータ永続化などはGameDataを直接触れば良く、中のキャッシュはscene中は破棄されるものとする
 */
public class AdventureModel {
	/**
	 * Unordered array with initial capacity 8, so getSpot ranks by id instead of trusting
	 * insertion order.
	 */
	private final Array<SpotModel> spots = new Array<>(false, 8, SpotModel.class);
	private final GameData gameData;

	public AdventureModel(final GameData gameData) {
		this.gameData = gameData;

		Array<Adventure> adventureSpotDatas = AdventureHolder.INSTANCE.findAll();
		// StaticData上に定義されたスポット情報を見て、ゲーム側のデータを初期化
		for (Adventure adventureSpotData : adventureSpotDatas) {
			// 解放条件に達しているもののみ表示
			if (AdventureLogic.isAvailable(gameData, adventureSpotData)) {
				// Called only for its side effect of creating a HIDDEN save entry before SpotModel
				// reads it.
				AdventureDataManager.getSpotData(gameData, adventureSpotData);

				SpotModel spotModel = new SpotModel(gameData, adventureSpotData);

				spots.add(spotModel);
			}
		}
	}

	/** クリアされている冒険スポットデータ */
	public Iterable<SpotModel> getClearedSpot() {
		return spots.select(new Predicate<SpotModel>() {
			@Override
			public boolean evaluate(SpotModel spot) {
				// A cleared spot is listed only if its remain_flag is nonzero; cleared spots with
				// flag 0 are dropped.
				return spot.getState() == SpotState.CLEAR && spot.adventure.remain_flag != 0;
			}
		});
	}

	/**
	 * 実行可能の中で一つだけ返します
	 * 実行可能が存在しない場合は null です
	 */
	public SpotModel getSpot() {

		// No unlocked spots at all gives null.
		if (spots.size == 0) {
			return null;
		}

		Array<SpotModel> notClearSpot = new Array<>();
		for (SpotModel spotModel : spots) {
			if (spotModel.getState() != SpotState.CLEAR) {
				notClearSpot.add(spotModel);
			}
		}

		if (notClearSpot.size == 0) {
			return null;
		}

		// selectRanked with rank 1 returns the smallest by this comparator, i.e. the lowest
		// adventure id; e.g. unfinished ids 3, 1, 2 give the spot with id 1.
		return notClearSpot.selectRanked(new Comparator<SpotModel>() {

			@Override
			public int compare(SpotModel spot1, SpotModel spot2) {
				return spot1.adventure.id - spot2.adventure.id;
			}
		}, 1);
	}

	public CharaQuestSpotModel getCharaQuestSpot() {
		// The stored quest is used only when checkCharaQuest accepts it, and then only if its id
		// resolves to static data.
		if (AdventureCharaQuestDataManager.checkCharaQuest(gameData.userData.adventure_chara_quest_data)) {
			Adventure2 adventureData = Adventure2Holder.INSTANCE.findById(gameData.userData.adventure_chara_quest_data.id);
			// 無効なIDのときもnull
			if (adventureData != null) {
				return new CharaQuestSpotModel(gameData, adventureData);
			}

		}

		return null;
	}

	public NyoroIslandQuestPhase getNyoroNyoroPreparationPhase() {
		return AdventureCharaQuestDataManager.getCurrentNyoroIsLandQuestPhase(gameData);
	}

	/** チュートリアル中 */
	public boolean isTutorial() {
		// チュートリアル状態かないかで制御する
		int progress = UserDataManager.getStoryProgress(gameData, StoryId.ADVENTURE);
		// Both 0 and 100 or above count as not in the tutorial; only values strictly between them
		// do.
		return progress > 0 && progress < 100;
	}
}
