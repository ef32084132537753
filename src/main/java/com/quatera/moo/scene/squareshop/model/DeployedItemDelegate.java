/*
 * Delegate for decorations already placed on a square. It is labeled with the localized
 * "square_text4" text, has no icon and reports a zero shortfall, so the item model treats it as
 * buyable. Its confirm step uses the base ConfirmModel.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareShop;

public class DeployedItemDelegate implements SquareShopItemModelDelegate {
	private final GameData gameData;
	private final SquareShop squareShop;

	public DeployedItemDelegate(final GameData gameData, final SquareShop squareShop) {
		this.gameData = gameData;
		this.squareShop = squareShop;
	}

	@Override
	public SquareShopItemModel.Type getType() {
		return SquareShopItemModel.Type.DEPLOYED;
	}

	@Override
	public String getLabel() {
		// Looked up on each call, so the label follows the current localization.
		return LocalizeHolder.INSTANCE.getText("square_text4");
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
