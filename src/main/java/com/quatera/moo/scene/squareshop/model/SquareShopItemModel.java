/*
 * Wraps one shop entry for display by pairing its static data with a type-specific delegate chosen
 * in create. Type, label, icon, shortfall and the confirm model all come from the delegate, so
 * behavior varies per type without branching here. Colors and canBuy are derived from the
 * delegate's type and shortfall. Name, description and rarity key use the session language from
 * gameData.
 */
package com.quatera.moo.scene.squareshop.model;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.framework.PackageType;

public class SquareShopItemModel {
	/**
	 * Price color for entries the player cannot afford, chosen by getPriceColor.
	 */
	public static final Color SHORT_COLOR = new Color(0.75294117647f, 0.14901960784f, 0.14117647058f, 1);

	private final GameData gameData;
	/**
	 * Package-visible so SquareShopModel can sort items by squareShop.orders.
	 */
	final SquareShop squareShop;

	private final SquareShopItemModelDelegate delegate;

	private SquareShopItemModel(GameData gameData, SquareShop squareShop, SquareShopItemModelDelegate delegate) {
		this.gameData = gameData;
		this.squareShop = squareShop;
		this.delegate = delegate;
	}

	/**
	 * The only way to build an instance. DEBUG gets a debug delegate only in debug-mode packages;
	 * otherwise it gets a NoopItemDelegate, and getType then reports NONE rather than DEBUG.
	 */
	public static SquareShopItemModel create(GameData gameData, SquareShop squareShop, Type type) {
		SquareShopItemModelDelegate delegate;
		switch (type) {
		case RUBY:
			delegate = new RubyItemDelegate(gameData, squareShop);
			break;
		case SHELL:
			delegate = new ShellItemDelegate(gameData, squareShop);
			break;
		case OWNED:
			delegate = new OwnedItemDelegate(gameData, squareShop);
			break;
		case DEPLOYED:
			delegate = new DeployedItemDelegate(gameData, squareShop);
			break;
		case DEBUG:
			if (PackageType.isDebugModePackage()) {
				delegate = new DebugItemDelegate(gameData, squareShop);
			} else {
				delegate = new NoopItemDelegate(gameData, squareShop);
			}
			break;
		case NONE:
		default:
			delegate = new NoopItemDelegate(gameData, squareShop);
			break;
		}
		return new SquareShopItemModel(gameData, squareShop, delegate);
	}

	public Type getType() {
		return delegate.getType();
	}

	public int getId() {
		return squareShop.id;
	}

	public String getName() {
		return squareShop.getName(gameData.sessionData.lang);
	}

	public String getLabel() {
		return delegate.getLabel();
	}

	public String getIconRegionName() {
		return delegate.getIconRegionName();
	}

	/**
	 * True only when the popup text in the session language is non-null and non-empty.
	 */
	public boolean hasDescription() {
		String text = squareShop.getPopupText(gameData.sessionData.lang);
		return text != null && !text.isEmpty();
	}

	public String getDescription() {
		return squareShop.getPopupText(gameData.sessionData.lang);
	}

	/**
	 * A shortfall of zero or below means affordable. Owned, deployed, debug and noop entries
	 * always report zero, so they always pass.
	 */
	public boolean canBuy() {
		return getShortCount() <= 0;
	}

	public int getShortCount() {
		return delegate.getShortCount();
	}

	public Color getLabelColor() {
		return delegate.getType() == Type.DEPLOYED ? Color.BLACK : Color.WHITE;
	}

	public Color getPriceColor() {
		return delegate.getShortCount() > 0 ? SHORT_COLOR : Color.WHITE;
	}

	public ConfirmModel createConfirmModel() {
		return delegate.createConfirmModel();
	}

	@Override
	public String toString() {
		return "SquareShopItemModel{" +
				"gameData=" + gameData +
				", squareShop=" + squareShop +
				", delegate=" + delegate +
				'}';
	}

	/**
	 * Returns a language-specific key for RARE and SUPER_RARE: the Japanese key when the session
	 * language is JA, the English one otherwise. NORMAL, NORMAL_PLUS and any unlisted rarity value
	 * give an empty string.
	 */
	public String getRarityIconRegionKey() {
		Lang lang = gameData.sessionData.lang;
		String prefix = "";
		switch (squareShop.rare) {
		case Rarity.NORMAL:
		case Rarity.NORMAL_PLUS:
			break;
		case Rarity.RARE:
			prefix = lang == Lang.JA ? "roulette_popup_rare_ja" : "roulette_popup_rare_en";
			break;
		case Rarity.SUPER_RARE:
			prefix = lang == Lang.JA ? "roulette_popup_superrare_ja" : "roulette_popup_superrare_en";
			break;
		}
		return prefix;
	}

	public SquareShop getSquareShop() {
		return squareShop;
	}

	/**
	 * Checks the GameData passed in, not the one held by this model.
	 */
	public boolean isNew(GameData gameData) {
		return gameData.userData.new_square_decos.contains(squareShop.id);
	}

	public boolean isForOnlySnowLand() {
		return squareShop.isForOnlySnowLand();
	}

	public boolean isForOnlyNormalLand() {
		return squareShop.isForOnlyNormalLand();
	}

	public enum Type {
		/**
		 * 配置済み
		 */
		DEPLOYED,
		/**
		 * 倉庫に持っている
		 */
		OWNED,
		/**
		 * ダイヤで買えるもの
		 */
		RUBY,
		/**
		 * シェルで買えるもの
		 */
		SHELL,
		/**
		 * デバッグ用
		 */
		DEBUG,
		NONE,
	}

	/**
	 * Values matched against squareShop.rare in getRarityIconRegionKey.
	 */
	private static class Rarity {
		static final int NORMAL = 0;
		static final int NORMAL_PLUS = 1;
		static final int RARE = 2;
		static final int SUPER_RARE = 3;
	}
}
