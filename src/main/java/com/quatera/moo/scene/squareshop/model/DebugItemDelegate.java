/*
 * Delegate for debug-mode entries. It shows a fixed "DEBUG" label, no icon and no shortfall, and
 * opens a base ConfirmModel whose purchase grants the item without calling any currency method.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareShop;

class DebugItemDelegate implements SquareShopItemModelDelegate {
	private final GameData gameData;
	private final SquareShop squareShop;

	DebugItemDelegate(final GameData gameData, final SquareShop squareShop) {
		this.gameData = gameData;
		this.squareShop = squareShop;
	}

	@Override
	public SquareShopItemModel.Type getType() {
		return SquareShopItemModel.Type.DEBUG;
	}

	@Override
	public String getLabel() {
		return "DEBUG";
	}

	@Override
	public String getIconRegionName() {
		return "";
	}

	@Override
	public int getShortCount() {
		// Zero makes canBuy true for every debug entry, whatever the player's balances.
		return 0;
	}

	@Override
	public ConfirmModel createConfirmModel() {
		return new ConfirmModel(gameData, squareShop);
	}
}
