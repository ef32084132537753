/*
 * Fallback delegate for NONE types, and for DEBUG entries outside debug packages. It has an empty
 * label and icon, a zero shortfall and a base ConfirmModel.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareShop;

class NoopItemDelegate implements SquareShopItemModelDelegate {
	private final GameData gameData;
	private final SquareShop squareShop;

	NoopItemDelegate(final GameData gameData, final SquareShop squareShop) {
		this.gameData = gameData;
		this.squareShop = squareShop;
	}

	@Override
	public SquareShopItemModel.Type getType() {
		// Reporting NONE lets callers tell this fallback apart from a real DEBUG entry.
		return SquareShopItemModel.Type.NONE;
	}

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public String getIconRegionName() {
		return "";
	}

	@Override
	public int getShortCount() {
		return 0;
	}

	@Override
	public ConfirmModel createConfirmModel() {
		return new ConfirmModel(gameData, squareShop);
	}
}
