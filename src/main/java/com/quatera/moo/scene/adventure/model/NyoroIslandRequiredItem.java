/*
 * Immutable pair of the item id and count that a Nyoro island phase asks the player to submit.
 */
package com.quatera.moo.scene.adventure.model;

/**
 * 冒険 > ニヨニヨ島の準備の資材提出に必要なアイテム
 */
public class NyoroIslandRequiredItem {
	public final int itemId;
	public final int count;

	public NyoroIslandRequiredItem(final int itemId, final int count) {
		this.itemId = itemId;
		this.count = count;
	}
}
