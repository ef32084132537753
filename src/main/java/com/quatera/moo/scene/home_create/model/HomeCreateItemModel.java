/*
 * Pairs a required item with its amount and reports the shortfall against warehouse stock.
 */
package com.quatera.moo.scene.home_create.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.WarehouseManager;

public class HomeCreateItemModel {

	private GameData gameData;
	public int itemId;
	public int toRequired;


	public HomeCreateItemModel(GameData gameData, int itemId, int toRequired) {
		this.gameData = gameData;
		this.itemId = itemId;
		this.toRequired = toRequired;
	}


	// 所持量の差を返す
	public int checkEnough() {
		// Positive means still short; 5 needed with 3 held gives 2.
		return toRequired - WarehouseManager.getWarehouse(gameData, itemId);
	}
}
