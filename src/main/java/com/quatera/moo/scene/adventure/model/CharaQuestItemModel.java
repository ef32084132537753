/*
 * Pairs a required item's static definition with the required count and the count owned when
 * built; own stays mutable so CharaQuestSpotModel.pay can refresh it.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.logic.WarehouseManager;

public class CharaQuestItemModel {
	public final Item item;
	public int own;
	public final int required;

	public CharaQuestItemModel(GameData gameData, int itemId, int number) {
		this.item = ItemHolder.INSTANCE.findById(itemId);
		own = WarehouseManager.getWarehouse(gameData, itemId);
		required = number;
	}
}
