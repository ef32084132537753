/*
 * Delegate for entries sold for ruby. The label is the price, the icon is the money2 region, and
 * the shortfall compares the price with the player's ruby balance. Its confirm model plays the
 * ruby sound, shows the "square_text5" title and, on buy, deducts the price with an ApiCause
 * tagged by the shop id.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.UserDataManager;

public class RubyItemDelegate implements SquareShopItemModelDelegate {
	private static final String COMMON_ICON_MONEY2 = "common_icon_money2";

	private final GameData gameData;
	private final SquareShop squareShop;

	public RubyItemDelegate(GameData gameData, SquareShop squareShop) {
		this.gameData = gameData;
		this.squareShop = squareShop;
	}

	@Override
	public SquareShopItemModel.Type getType() {
		return SquareShopItemModel.Type.RUBY;
	}

	@Override
	public String getLabel() {
		return Integer.toString(squareShop.price);
	}

	@Override
	public String getIconRegionName() {
		return COMMON_ICON_MONEY2;
	}

	@Override
	public int getShortCount() {
		// A positive result is the ruby still missing: a price of 300 with 120 ruby gives 180 and
		// canBuy is false, while 500 ruby gives -200 and canBuy is true.
		return squareShop.price - gameData.coreData.ruby;
	}

	@Override
	public ConfirmModel createConfirmModel() {
		return new RubyConfirmModel();
	}

	private class RubyConfirmModel extends ConfirmModel {

		public RubyConfirmModel() {
			super(gameData, squareShop);
		}

		@Override
		public BuyType getType() {
			return BuyType.RUBY;
		}

		@Override
		public String getConfirmSe() {
			return "se/ruby.wav";
		}

		@Override
		public String getConfirmIconRegionKey() {
			return COMMON_ICON_MONEY2;
		}

		@Override
		public String getDialogTitle() {
			return LocalizeHolder.INSTANCE.getText("square_text5");
		}

		@Override
		protected void pay() {
			ApiCause cause = new ApiCause(ApiCause.CauseType.SQUARE_SHOP, "id=" + getId());
			// The price is passed negated, so the balance goes down by exactly that amount.
			UserDataManager.addRuby(gameData, -getPrice(), cause);
		}
	}
}
