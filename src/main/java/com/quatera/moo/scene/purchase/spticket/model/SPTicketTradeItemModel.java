/*
 * Represents one item an SP ticket can be traded for, pairing a deco id and an amount with the
 * Shop master record looked up by that id at creation. The name, popup text, effect and
 * land-restriction queries all read that Shop record. getCount adds up how many of the deco the
 * player holds in three places: storage, deco rewards waiting in the mailbox info list, and
 * storable decos placed in the farm and in the nyoro island area. Equality and hashing use only
 * decoId and amount.
 */
package com.quatera.moo.scene.purchase.spticket.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.spticket.model.SPTicketTradeItem;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;

/**
 * SP交換券が交換できる交換アイテム
 *
 *
 */
public class SPTicketTradeItemModel {

	/** 交換対象の交換アイテムID */
	public int decoId;

	/** 交換対象の交換アイテムの交換枚数 */
	public int amount;

	/**
	 * Resolved once in createFrom from ShopHolder by decoId; the delegating getters read it
	 * directly.
	 */
	private Shop shop;

	/**
	 * ファクトリメソッド
	 *
	 * @param item 変換元オブジェクト
	 * @return 生成したインスタンス
	 */
	public static SPTicketTradeItemModel createFrom(SPTicketTradeItem item) {

		if (item == null) {
			throw new IllegalArgumentException("item must not be null.");
		}

		SPTicketTradeItemModel itemModel = new SPTicketTradeItemModel();
		itemModel.decoId = item.decoId;
		itemModel.amount = item.amount;
		itemModel.shop = ShopHolder.INSTANCE.findById(item.decoId);
		return itemModel;
	}

	/**
	 * アイテムデータの名前を取得する
	 * @return レンダリング対象の言語の名前を返却する。
	 * 対象言語に名前の定義がない場合は、英語名を返却する。
	 * それでも無い場合は、空文字 "" が返る
	 */
	public String getName(Lang lang) {
		return shop.getName(lang);
	}

	/**
	 * アイテムが特殊効果を持つか否か
	 *
	 * @return アイテムが特殊効果を持つ場合のみ
	 * trueを返す。
	 */
	public boolean isFunctional() {
		// Any nonzero effect value counts as a special effect.
		return shop.effect != 0;
	}

	/**
	 * 雪エリア固有のデコレーションかどうかを返却する。<br />
	 *
	 * @return 雪エリア専用ならtrue
	 */
	public boolean isForOnlySnowLand() {
		return shop.isForOnlySnowLand();
	}

	/**
	 * ノーマルエリア固有のデコレーションかどうかを返却する。<br />
	 *
	 * @return ノーマルエリア専用ならtrue
	 */
	public boolean isForOnlyNormalLand() {
		return shop.isForOnlyNormalLand();
	}

	/**
	 * アイテムの説明を取得する
	 *
	 * @param lang 言語情報
	 * @return 選択言語に応じたテキストを返却する。
	 * 選択言語に該当するテキストがない場合は、
	 * null 空文字を返す。
	 */
	public String getPopupText(Lang lang) {
		return shop.getPopupText(lang);
	}

	/**
	 * アイテムの所持数を取得する
	 *
	 * @param rootStage {@link RootStage}
	 * @return アイテムの所持数
	 */
	public int getCount(RootStage rootStage) {
		// Each call rebuilds the mailbox info list and creates new farm and island logic objects,
		// so the count is recomputed from the current game data every time.
		return UserDataManager.getStorage(rootStage.gameData, decoId) + countDecosInMailbox(rootStage.gameData) + countStorableDecos(rootStage);
	}

	/**
	 * 手紙BOXに存在するINFOを元にアイテム所持数を取得する
	 *
	 * @param gameData {@link GameData}
	 * @return アイテムの所持数
	 */
	private int countDecosInMailbox(GameData gameData) {
		int count = 0;
		for (InfoData info : InfoManager.createInfoList(gameData)) {
			// 報酬タイプ6はデコレーション
			if (info.rewardCount > 0 && info.rewardType == InfoData.RewardType.DECO && info.rewardId == this.decoId) {
				// Adds the entry's reward count, not 1, since one mailbox entry can carry several
				// of the deco; entries whose count is 0 or less are skipped.
				count += info.rewardCount;
			}
		}
		return count;
	}

	/**
	 * しまえるデコルーションの所持数を取得する
	 *
	 * @param rootStage {@link RootStage}
	 * @return アイテムの所持数
	 */
	private int countStorableDecos(RootStage rootStage) {
		int result = 0;
		Array<TileData> storableDecos = getStorableDecos(rootStage);
		for (TileData td : storableDecos) {
			// Each placed tile with a matching id counts as one piece.
			if (td.id == this.decoId) {
				result++;
			}
		}
		return result;
	}

	/**
	 * しまえるデコルーションをすべて取得する
	 *
	 * @param rootStage {@link RootStage}
	 * @return しまえるデコルーションリスト
	 */
	private Array<TileData> getStorableDecos(RootStage rootStage) {
		Array<TileData> result = new Array<TileData>();
		result.addAll(getStorableDecosInFarm(rootStage));
		result.addAll(getStorableDecosInNyoroIsland(rootStage));
		return result;
	}

	/**
	 * ファームエリア内しまえるデコルーションをすべて取得する
	 *
	 * @param rootStage {@link RootStage}
	 * @return しまえるデコルーションリスト
	 */
	private Array<TileData> getStorableDecosInFarm(RootStage rootStage) {
		// A fresh FarmLogic is created, with null as its second argument, just to run
		// findStorableDeco against the game data.
		FarmLogic farmLogic = new FarmLogic(rootStage, null);
		return farmLogic.findStorableDeco(rootStage.gameData);
	}

	/**
	 * にょろぴあエリア内しまえるデコルーションをすべて取得する
	 *
	 * @param rootStage {@link RootStage}
	 * @return しまえるデコルーションリスト
	 */
	private static Array<TileData> getStorableDecosInNyoroIsland(RootStage rootStage) {
		Array<TileData> result;

		// With no nyoro island tiles, no logic object is built and the island adds nothing to the
		// count.
		if (rootStage.gameData.nyoroIslandTiles == null) {
			// nyoroIslandTilesの宣言がない場合は空を設定
			result = new Array<TileData>();
		} else {
			NyoroIslandLogic logic = new NyoroIslandLogic(rootStage, null);
			result = logic.findStorableDeco(rootStage.gameData);
		}

		return result;
	}

	/**
	 * hashCode()
	 *
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: amount 2 and decoId 5 give 31 × (31 + 2) + 5 = 1028; shop is left out, matching
		// equals.
		result = (prime * result) + amount;
		result = (prime * result) + decoId;
		return result;
	}

	/**
	 * equals()
	 *
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SPTicketTradeItemModel other = (SPTicketTradeItemModel) obj;
		if (amount != other.amount) {
			return false;
		}
		if (decoId != other.decoId) {
			return false;
		}
		return true;
	}

	/**
	 * toString()
	 *
	 */
	@Override
	public String toString() {
		return "SPTicketTradeItemModel [decoId=" + decoId + ", amount=" + amount + "]";
	}
}
