/*
 * Holds the list of SP ticket models built from an array of master ticket data and answers lookups
 * on it. createFrom turns a null array into an empty list and otherwise converts each entry in
 * order. getSPTicket finds a ticket by item id, and the enabled queries filter the list by each
 * ticket's isEnabled window at a given or current millisecond time.
 */
package com.quatera.moo.scene.purchase.spticket.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.spticket.model.SPTicketData;

/**
 * SP交換券モデル.
 *
 */
public class SPTicketsModel {

	/** SP交換券リスト */
	public Array<SPTicketModel> tickets = new Array<SPTicketModel>();

	/**
	 * ファクトリメソッド
	 *
	 * @param spTickets 変換元オブジェクト配列
	 * @return 生成したインスタンス
	 */
	public static SPTicketsModel createFrom(SPTicketData[] spTickets) {

		SPTicketsModel ticketsModel;
		if (spTickets == null) {
			ticketsModel = new SPTicketsModel();
		} else {
			ticketsModel = new SPTicketsModel();
			// Each element goes through SPTicketModel.createFrom, which throws
			// IllegalArgumentException on a null element.
			for (SPTicketData spTicket : spTickets) {
				SPTicketModel ticketModel = SPTicketModel.createFrom(spTicket);
				ticketsModel.tickets.add(ticketModel);
			}
		}
		return ticketsModel;
	}

	/**
	 * 指定したsp交換券が存在するか否か
	 *
	 * @param spTicketItemId sp交換券のアイテムID
	 * @return 存在する場合のみsp交換券
	 */
	public SPTicketModel getSPTicket(int spTicketItemId) {
		// Returns the first ticket with that id, or null; if ids repeat, later ones are never
		// returned here.
		for (SPTicketModel ticket : tickets) {
			if (ticket.itemId == spTicketItemId) {
				return ticket;
			}
		}
		return null;
	}

	/**
	 * 有効なsp交換券のリストを取得
	 *
	 * @param unixMilliSec タイムスタンプ（UNIX時間.ミリ秒単位）
	 * @return 有効なsp交換券リスト
	 */
	public Array<SPTicketModel> getEnabledSPTicket(long unixMilliSec) {
		Array<SPTicketModel> result = new Array<SPTicketModel>();
		if (this.tickets != null) {
			for (SPTicketModel spticket : this.tickets) {
				if (spticket.isEnabled(unixMilliSec)) {
					result.add(spticket);
				}
			}
		}
		return result;
	}

	/**
	 * 指定した時間でsp交換券が有効か？
	 *
	 * @param spTicketItemId 有効期限を判定したいsp交換券のアイテムIDの有効期間
	 * @return 有効期限を判定したいsp交換券のアイテムIDの有効期間内である場合にtrue
	 */
	public boolean isEnabledSPTicket(int spTicketItemId) {
		// Uses the current system time in milliseconds, the unit isEnabled expects.
		long unixMilliSec = System.currentTimeMillis();
		return isEnabledSPTicket(spTicketItemId, unixMilliSec);
	}

	/**
	 * 指定した時間でsp交換券が有効か？
	 *
	 * @param spTicketItemId 有効期限を判定したいsp交換券のアイテムIDの有効期間
	 * @param unixMilliSec タイムスタンプ（UNIX時間.ミリ秒単位）
	 * @return 有効期限を判定したいsp交換券のアイテムIDの有効期間内である場合にtrue
	 */
	public boolean isEnabledSPTicket(int spTicketItemId, long unixMilliSec) {
		boolean result = false;
		// Builds the enabled list first, so the result is true if any ticket with the id is
		// enabled, even when an earlier one with the same id is not.
		Array<SPTicketModel> tickets = getEnabledSPTicket(unixMilliSec);
		for (SPTicketModel ticket : tickets) {
			if (ticket.itemId == spTicketItemId) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * toString()
	 *
	 */
	@Override
	public String toString() {
		return "SPTicketsModel [tickets=" + tickets + "]";
	}

}
