/*
 * Holds one SP exchange ticket built from master data: its item id, a validity window in UNIX
 * seconds, an alert lead time, a conversion reward and the trade items it can be swapped for.
 * createFrom copies the data and turns each trade entry into a SPTicketTradeItemModel. The time
 * checks take a millisecond timestamp and treat the window as running from startDate up to, but
 * not including, 60 seconds after endDate. The reward name is found by packing the reward fields
 * into an InfoData and reading the name through an InfoModel.
 */
package com.quatera.moo.scene.purchase.spticket.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.spticket.model.SPTicketData;
import com.quatera.moo.api.spticket.model.SPTicketTradeItem;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.scene.info.model.InfoModel;

import java.util.concurrent.TimeUnit;

/**
 * SP交換券モデル.
 *
 */
public class SPTicketModel {

	/** SP交換券のアイテムID */
	public int itemId;

	/** SP交換券の有効期間の開始日時(UNIX時間. 秒単位) ※指定された日時から有効。デッコーの交換開始から交換終了までの期間 */
	public long startDate;

	/** SP交換券の有効期間の終了日時(UNIX時間. 秒単位) ※1分後の00秒になったら無効 */
	public long endDate;

	/** 警告アラート表示時間(SP交換券有効期間の残り:hour) */
	public int alertHour;

	/** SP交換券の交換報酬タイプ(消費アイテムのぬいぐるみ以外のタイプ) */
	public int convertType;

	/** SP交換券の交換報酬コード */
	public String convertCode;

	/** SP交換券の交換報酬数 */
	public int convertValue;

	/** SP交換券が交換できるアイテムリスト */
	public Array<SPTicketTradeItemModel> tradeItems;

	/**
	 * ファクトリメソッド
	 *
	 * @param spTicket マスタからのデータ
	 * @return 生成したインスタンス
	 */
	public static SPTicketModel createFrom(SPTicketData spTicket) {
		if (spTicket == null) {
			throw new IllegalArgumentException("spTicketData must not be null.");
		}

		SPTicketModel spTicketModel = new SPTicketModel();
		spTicketModel.itemId = spTicket.itemId;
		spTicketModel.startDate = spTicket.startDate;
		spTicketModel.endDate = spTicket.endDate;
		spTicketModel.alertHour = spTicket.alertHour;
		spTicketModel.convertType = spTicket.convertType;
		spTicketModel.convertCode = spTicket.convertCode;
		spTicketModel.convertValue = spTicket.convertValue;
		// The list is sized to the number of trade entries up front, and each entry is converted
		// in order, so tradeItems keeps the master data's order.
		spTicketModel.tradeItems = new Array<SPTicketTradeItemModel>(spTicket.tradeItems.length);
		for (SPTicketTradeItem item : spTicket.tradeItems) {
			SPTicketTradeItemModel tradeItem = SPTicketTradeItemModel.createFrom(item);
			spTicketModel.tradeItems.add(tradeItem);
		}
		return spTicketModel;
	}

	/**
	 * sp交換券が有効か？
	 *
	 * @param unixMilliSec タイムスタンプ（UNIX時間.ミリ秒単位）
	 * @return 有効の場合はtrue
	 */
	public boolean isEnabled(long unixMilliSec) {
		// Both bounds are turned into milliseconds to match the argument, and 60 s is added to
		// endDate so the whole last minute stays valid. Example: startDate 1000 and endDate 2000
		// give valid times from 1,000,000 to 2,059,999 ms.
		long startDateUnixMilliSec = TimeUnit.SECONDS.toMillis(startDate);
		long endDateUnixMilliSec = TimeUnit.SECONDS.toMillis(endDate + 60);

		return (unixMilliSec >= startDateUnixMilliSec) && (unixMilliSec < endDateUnixMilliSec);
	}

	/**
	 * 警告アラート表示時間表示可能か?
	 *
	 * @param unixMilliSec タイムスタンプ（UNIX時間.ミリ秒単位）
	 * @return 警告アラート表示時間表示可能の場合はtrue
	 */
	public boolean shouldAlert(long unixMilliSec) {
		boolean result = false;
		if (this.isEnabled(unixMilliSec)) {

			long alertHourMilliSec = TimeUnit.HOURS.toMillis(this.alertHour);
			long endDateUnixMilliSec = TimeUnit.SECONDS.toMillis(this.endDate + 60);

			// Alerts once the time left before the end is alertHour or less. Example: with
			// alertHour 24 the alert starts 86,400,000 ms before (endDate + 60) × 1000 and lasts
			// until that moment, where isEnabled fails and this returns false.
			if ((unixMilliSec + alertHourMilliSec) >= endDateUnixMilliSec) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 期限切れか？
	 *
	 * @param unixMilliSec タイムスタンプ（UNIX時間.ミリ秒単位）
	 * @return trueの場合、期限切れ
	 */
	public boolean hasExpired(long unixMilliSec) {
		// Uses the same end as isEnabled, so a ticket is never both enabled and expired; before
		// startDate both methods return false.
		long endDateUnixMilliSec = TimeUnit.SECONDS.toMillis(this.endDate + 60);
		return (unixMilliSec >= endDateUnixMilliSec);

	}

	/**
	 * SP交換券の交換報酬アイテム名を取得
	 * @param lang 言語情報
	 * @return アイテム名
	 */
	public String getConvertItemName(Lang lang) {
		return toInfoModel(lang).getName();
	}

	/**
	 * SP交換券の交換報酬アイテム名を取得する為の{@link InfoModel}に変換
	 * @param lang 言語情報
	 * @return 交換報酬アイテムの名前を取得できる{@link InfoModel}
	 */
	private InfoModel toInfoModel(Lang lang) {
		InfoData infoData = toInfoData();
		return new InfoModel(infoData, lang);
	}

	/**
	 * SP交換券の交換報酬をアイテムとみなす為の{@link InfoData}に変換
	 * @return 交換報酬アイテムを格納できる{@link InfoData}
	 */
	private InfoData toInfoData() {
		InfoData infoData = new InfoData();
		infoData.rewardType = convertType;
		// A null or non-numeric convertCode becomes reward id 0 through stringToInt instead of
		// throwing.
		infoData.rewardId = stringToInt(convertCode);
		infoData.rewardCount = convertValue;
		return infoData;
	}

	/**
	 * 文字列を数値に変換.
	 *
	 * @param value 変換対象文字列
	 * @return 変換した結果の値。文字列が数値に変換できない場合は、0
	 */
	private int stringToInt(String value) {
		int result = 0;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// null or 数値ではない場合はここに来る
		}
		return result;
	}

	/**
	 * toString()
	 *
	 */
	@Override
	public String toString() {
		return "SPTicketModel [itemId=" + itemId + ", startDate=" + startDate + ", endDate=" + endDate + ", alertHour=" + alertHour + ", convertType=" + convertType + ", convertCode=" + convertCode + ", convertValue=" + convertValue + ", tradeItems=" + tradeItems + "]";
	}

}
