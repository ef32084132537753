/*
 * Keeps warehouse item counts in coreData.warehouse, clamped to MIN..MAX, and reports positive
 * additions to the quest counter before storing them. Reads treat missing ids as 0, and findAll
 * returns a copy of the map.
 */
package com.quatera.moo.logic;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.Logger;

import java.util.HashMap;

public class WarehouseManager {
	public final static int MIN = 0;
	public final static int MAX = 999;


	public static void addWarehouse(GameData gameData, int id, int add) {
	  // The quest counter receives the full add even when the stored count is then clamped at MAX.
	  if (add > 0) {
      /* クエストカウンタ処理 */
      QuestManager.progressQuestType106(gameData, id, add);
    }

    Integer countInt = gameData.coreData.warehouse.get(id);
		int count = countInt == null ? 0 : countInt;
		count += add;
		// Clamps to 0..999: 998 plus 5 stores 999, and 2 minus 5 stores 0.
		if (count > MAX) count = MAX;
		if (count < MIN) count = MIN;
		Logger.debug("倉庫 " + id + "/count = " + count);
		gameData.coreData.warehouse.put(id, count);
		gameData.sessionData.isModifySaveData = true;
	}

	public static int getWarehouse(GameData gameData, int item_id) {
    Integer countInt = gameData.coreData.warehouse.get(item_id);
		int count = countInt == null ? 0 : countInt;
		return count;
	}

	public static HashMap<Integer, Integer> findAll(GameData gameData) {
    // A new map, so callers can change it without touching coreData.
    return new HashMap<Integer, Integer>(gameData.coreData.warehouse);
	}

	public static boolean isEnabledSPTicket(GameData gameData, Item item) {
		return SPTicketManager.isEnabledSPTicket(gameData.sessionData, item.id);
	}
}
