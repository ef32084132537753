/*
 * Delegate for entries sold for shell. The label is the price, the icon is the money1 region, and
 * the shortfall compares the price with the player's shell balance. Its confirm model plays the
 * shell sound, shows the "square_text6" title and, on buy, deducts the price with an ApiCause
 * tagged by the shop id.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.UserDataManager;

class ShellItemDelegate implements SquareShopItemModelDelegate {
	private static final String COMMON_ICON_MONEY1 = "common_icon_money1";

	private final GameData gameData;
	private final SquareShop squareShop;

	ShellItemDelegate(GameData gameData, SquareShop squareShop) {
		this.gameData = gameData;
		this.squareShop = squareShop;
	}

	@Override
	public SquareShopItemModel.Type getType() {
		return SquareShopItemModel.Type.SHELL;
	}

	@Override
	public String getLabel() {
		return Integer.toString(squareShop.price);
	}

	@Override
	public String getIconRegionName() {
		return COMMON_ICON_MONEY1;
	}

	@Override
	public int getShortCount() {
		// A positive result is the shell still missing: a price of 50 with 20 shell gives 30 and
		// canBuy is false, while 80 shell gives -30 and canBuy is true.
		return squareShop.price - gameData.coreData.shell;
	}

	@Override
	public ConfirmModel createConfirmModel() {
		return new ShellConfirmModel();
	}

	private class ShellConfirmModel extends ConfirmModel {

		public ShellConfirmModel() {
			super(gameData, squareShop);
		}

		@Override
		public BuyType getType() {
			return BuyType.SHELL;
		}

		@Override
		public String getConfirmSe() {
			return "se/shell.wav";
		}

		@Override
		public String getConfirmIconRegionKey() {
			return COMMON_ICON_MONEY1;
		}

		@Override
		public String getDialogTitle() {
			return LocalizeHolder.INSTANCE.getText("square_text6");
		}

		@Override
		protected void pay() {
			ApiCause cause = new ApiCause(ApiCause.CauseType.SQUARE_SHOP, "id=" + getId());
			// The price is passed negated, so the shell balance goes down by exactly that amount.
			UserDataManager.addShell(gameData, -getPrice(), cause);
		}
	}
}
