/*
 * Delegate for decorations the player holds in the warehouse but has not placed. It has a blank
 * label and icon, a zero shortfall so canBuy is true, and a base ConfirmModel.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareShop;

public class OwnedItemDelegate implements SquareShopItemModelDelegate {
	private final GameData gameData;
	private final SquareShop squareShop;

	public OwnedItemDelegate(final GameData gameData, final SquareShop squareShop) {
		this.gameData = gameData;
		this.squareShop = squareShop;
	}

	@Override
	public SquareShopItemModel.Type getType() {
		// SquareShopModel picks this type when the warehouse count for the id is above zero.
		return SquareShopItemModel.Type.OWNED;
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
