/*
 * Keeps the recycle tab's state: per-category lists of recyclable deco copies, loaded from
 * RecycleDataManager on first request and then cached, and a selection of at most ten of those
 * copies. The selection is tracked by instance, so each listed copy is a separate model even when
 * several share a game ID. Percentage and ticket queries pass the current selection to
 * RecycleDataManager. recycleSelectingDecos hands the selection over, removes the recycled copies
 * from the cached lists and empties the selection.
 */
package com.quatera.moo.scene.purchase.recycle.layout.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.scene.purchase.recycle.RecycleDataManager;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType.RecyclableDecoTypeCategory;

/** 
 * リサイクルタブの機能・ロジック 
 */
public class RecycleTabModel {

	/** リサイクルバーのパーセント目盛り当たりのチケット取得枚数 */
	public int getTicketPerPercentage() { return 100; }

	/** 同時にリサイクル可能なデコの上限数 */
	private static final int MAX_SELECTABLE_COUNT = 10;

	/** リサイクル可能なデコの一覧 */
	private final ObjectMap<RecyclableDecoTypeCategory, Array<RecyclableDecoModel>> recyclableDecoLists;
	/** リサイクル選択中のデコの一覧 */
	private final Array<RecyclableDecoModel> selectingDecos;

	private GameData gameData;

	public RecycleTabModel(GameData gd) {
		this.gameData = gd;
		recyclableDecoLists = new ObjectMap<>();
		selectingDecos = new Array<>();
	}

	/**
	 * 指定したタイプのリサイクル可能なデコの一覧を返す
	 * 最初に呼び出されたとき以外はキャッシュを返す
	 */
	public Array<RecyclableDecoModel> getRecyclableDecos(RecyclableDecoTypeCategory category) {
		Array<RecyclableDecoModel> decos = recyclableDecoLists.get(category);
		// Only FARM and HOME results are cached; any other category is logged and returns null on
		// every call.
		if (decos == null) {
			if (category == RecyclableDecoTypeCategory.FARM) {
				decos = toDecoModels(RecycleDataManager.getRecyclableLimitDecos(gameData), RecyclableDecoType.LIMIT);
				recyclableDecoLists.put(category, decos);
			}
			else if (category == RecyclableDecoTypeCategory.HOME) {
				// The HOME list holds the home decos first, with the backgrounds appended after
				// them.
				decos = toDecoModels(RecycleDataManager.getRecyclableHomeDecos(gameData), RecyclableDecoType.HOME_DECO);
				Array<RecyclableDecoModel> bgDecos = toDecoModels(RecycleDataManager.getRecyclableHomeBgDecos(gameData), RecyclableDecoType.HOME_BG);
				for (RecyclableDecoModel deco : bgDecos) {
					decos.add(deco);
				}
				recyclableDecoLists.put(category, decos);
			}
			else {
				Logger.debug("Recycle: tried to get illegal type decos");
				decos = null;
			}
		}
		return decos;
	}

	/**
	 * ゲームIDと個数の組み合わせのマップからデコモデルの一覧を生成
	 * @param ids ゲームIDと個数の組み合わせのマップ
	 * @param type デコのタイプ
	 * @return デコモデルの一覧
	 */
	private static Array<RecyclableDecoModel> toDecoModels(IntIntMap ids, RecyclableDecoType type) {
		Array<RecyclableDecoModel> result = new Array<>();
		for (IntIntMap.Entry entry : ids.entries()) {
			// Each ID-to-count entry becomes that many distinct models: an entry of ID 7 with
			// count 3 yields three separate models of ID 7, and a count of zero or less yields
			// none.
			for (int i = 0; i < entry.value; i++) {
				result.add(new RecyclableDecoModel(type, entry.key));
			}
		}
		return result;
	}

	/**
	 * リサイクル選択中のデコを返す
	 * 変更に耐えるように、実体ではなくコピーを返す
	 */
	public Array<RecyclableDecoModel> getSelectingDecos() {
		return new Array<>(selectingDecos);
	}

	/** リサイクル選択中のデコにデコを追加 */
	public void addSelectingDeco(RecyclableDecoModel deco) {
		// The call is silently ignored when ten copies are already selected or this same instance
		// is already selected; comparing by identity lets two copies of one ID be chosen
		// separately.
		if (canIncreaseSelectingDeco() && !selectingDecos.contains(deco, true)) {
			selectingDecos.add(deco);
		}
	}

	/** リサイクル選択中のデコを増加可能かを返す */
	public boolean canIncreaseSelectingDeco() {
		return selectingDecos.size < MAX_SELECTABLE_COUNT;
	}

	/** リサイクル選択中のデコからデコを除去する */
	public void removeSelectingDeco(RecyclableDecoModel deco) {
		selectingDecos.removeValue(deco, true);
	}

	/** リサイクル選択中の内容をクリア */
	public void clearSelectingDecos() {
		selectingDecos.clear();
	}

	/**
	 * リサイクル選択中のデコのリサイクル率をもとに、リサイクルの結果得られるチケットの枚数を返す
	 */
	public int getCurrentRecycleResult() {
		int percentage = RecycleDataManager.getRecyclePercentage(gameData, selectingDecos);
		return RecycleDataManager.calcNumberOfTicketsFromPercentage(percentage);
	}

	public int getRecycleBarPercentage() {
		return RecycleDataManager.getRecyclePercentage(gameData, selectingDecos);
	}

	/**
	 * リサイクル選択中のデコをリサイクルし、デコタブのデータも更新する
	 * 選択中の一覧もクリアされる
	 * @return 得られたチケットの枚数
	 */
	public int recycleSelectingDecos() {
		// Recycling must see the selection before it is cleared below. Each recycled instance is
		// then removed by identity from every cached list, so cached tabs stop showing it without
		// reloading.
		int numberOfTickets = RecycleDataManager.recycle(gameData, selectingDecos);
		// データ更新
		for (RecyclableDecoModel deco : this.selectingDecos) {
			for (Array<RecyclableDecoModel> list : recyclableDecoLists.values()) {
				list.removeValue(deco, true);
			}
		}
		selectingDecos.clear();
		return numberOfTickets;
	}

	public boolean hasNotFinishedRecycleTutorial() {
		return RecycleDataManager.hasNotFinishedRecycleTutorial(gameData);
	}
}
