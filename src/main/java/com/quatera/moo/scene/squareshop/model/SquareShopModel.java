/*
 * Builds the square shop's list of entries. It collects the decoration ids placed on any square
 * expansion. Each shop entry is then classified as deployed, owned, for sale in ruby or shell, or
 * NONE, in that order of precedence. Each kept entry is wrapped in a SquareShopItemModel, and the
 * list is sorted by orders. The debug variant keeps every entry and turns anything not deployed or
 * owned into DEBUG.
 */
package com.quatera.moo.scene.squareshop.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.logic.SquareDecoManager;

import java.util.Comparator;

public class SquareShopModel {
	private final GameData gameData;

	public SquareShopModel(GameData gameData) {
		this.gameData = gameData;
	}

	public Array<SquareShopItemModel> loadItemModels() {
		IntSet deployedDecos = getDeployedDecos(gameData);

		Array<SquareShop> all = SquareShopHolder.INSTANCE.findAll();
		// Ordered array presized to the full entry count; NONE entries are skipped, so it may end
		// up smaller.
		Array<SquareShopItemModel> items = Array.of(true, all.size, SquareShopItemModel.class);

		for (SquareShop shop : all) {
			SquareShopItemModel.Type type = getType(deployedDecos, shop);
			if (type == SquareShopItemModel.Type.NONE) continue;
			SquareShopItemModel itemModel = SquareShopItemModel.create(gameData, shop, type);
			items.add(itemModel);
		}
		// Ascending by orders: for orders 5 and 2 the compare returns 3, so the entry with 2 comes
		// first.
		items.sort(new Comparator<SquareShopItemModel>() {
			@Override
			public int compare(SquareShopItemModel o1, SquareShopItemModel o2) {
				return o1.squareShop.orders - o2.squareShop.orders;
			}
		});

		return items;
	}

	/**
	 * Deployed wins over owned, and owned over for sale. To be sold, an entry needs sell_flag 1
	 * and a currency_type of 1 (ruby) or 2 (shell); anything else is NONE.
	 */
	private SquareShopItemModel.Type getType(IntSet deployedDecos, SquareShop shop) {
		SquareShopItemModel.Type type;
		if (deployedDecos.contains(shop.id)) {
			type = SquareShopItemModel.Type.DEPLOYED;
		} else if (SquareDecoManager.getSquareDecoWarehouse(gameData, shop.id) > 0) {
			type = SquareShopItemModel.Type.OWNED;
		} else if (shop.sell_flag == 1) {
			if (shop.currency_type == CurrencyType.RUBY) {
				type = SquareShopItemModel.Type.RUBY;
			} else if (shop.currency_type == CurrencyType.SHELL) {
				type = SquareShopItemModel.Type.SHELL;
			} else {
				type = SquareShopItemModel.Type.NONE;
			}
		} else {
			type = SquareShopItemModel.Type.NONE;
		}
		return type;
	}

	/**
	 * One lookup per square expansion. An id of 0 or below means nothing is placed there and is
	 * left out; the same id placed twice appears once in the set.
	 */
	private IntSet getDeployedDecos(GameData gameData) {
		Array<SquareExpansion> squares = SquareExpansionHolder.INSTANCE.findAll();
		IntSet result = new IntSet(squares.size);
		for (SquareExpansion se : squares) {
			int id = SquareDecoManager.getSquareDeco(gameData, se.id);
			if (id > 0) {
				result.add(id);
			}
		}
		return result;
	}

	public Array<SquareShopItemModel> loadDebugItemModels() {
		// Outside debug packages this returns the normal list, so DEBUG entries never appear
		// there.
		if (!PackageType.isDebugModePackage()) return loadItemModels();

		final IntSet deployedDecos = getDeployedDecos(gameData);

		final Array<SquareShop> all = SquareShopHolder.INSTANCE.findAll();
		final Array<SquareShopItemModel> items = Array.of(true, all.size, SquareShopItemModel.class);

		for (SquareShop shop : all) {
			SquareShopItemModel.Type type = getType(deployedDecos, shop);
			// NONE entries are kept here too, as DEBUG, so every shop entry is listed.
			if (type != SquareShopItemModel.Type.DEPLOYED && type != SquareShopItemModel.Type.OWNED) {
				type = SquareShopItemModel.Type.DEBUG;
			}
			SquareShopItemModel itemModel = SquareShopItemModel.create(gameData, shop, type);
			items.add(itemModel);
		}
		items.sort(new Comparator<SquareShopItemModel>() {
			@Override
			public int compare(SquareShopItemModel o1, SquareShopItemModel o2) {
				return o1.squareShop.orders - o2.squareShop.orders;
			}
		});

		return items;
	}

	private class CurrencyType {
		public static final int RUBY = 1;
		public static final int SHELL = 2;
	}
}
