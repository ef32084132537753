/*
 * Holds one recyclable deco copy as an immutable pair of type and game ID, and asks the type for
 * that copy's recycle percentage.
 */
package com.quatera.moo.scene.purchase.recycle.model;

/** リサイクル可能なデコのモデル */
public class RecyclableDecoModel {
	/** タイプ */
	public final RecyclableDecoType type;
	/** デコのゲームID */
	public final int id;

	public RecyclableDecoModel(final RecyclableDecoType type, final int id) {
		this.type = type;
		this.id = id;
	}

	/** このデコをリサイクルした場合のリサイクル率を返す */
	public int getRecycleGagePercentage() {
		return type.calcPercentage(this.id);
	}
}
