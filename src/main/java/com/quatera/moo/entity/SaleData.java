/*
 * Holds, separately for farm and shop, the last shown ID and dialog time. Unknown JSON properties
 * are ignored.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleData {
	public int lastShowIdInFarm;
	public int lastShowIdInShop;
	/**
	 * 最後に表示した時刻(ミリ秒)
	 */
	public long lastShowDialogInFarm;
	/**
	 * 最後に表示した時刻(ミリ秒)
	 */
	public long lastShowDialogInShop;
}
