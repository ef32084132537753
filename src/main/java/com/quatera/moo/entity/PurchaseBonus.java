/*
 * Holds, separately for farm and shop, the last shown ID and the time a dialog was last displayed.
 */
package com.quatera.moo.entity;

public class PurchaseBonus {
	public int lastShowIdInFarm;
	public int lastShowIdInShop;

	/**
	 * 最後に表示した時刻(ミリ秒
	 */
	public long lastShowDialogInFarm;
	/**
	 * 最後に表示した時刻(ミリ秒
	 */
	public long lastShowDialogInShop;
}
