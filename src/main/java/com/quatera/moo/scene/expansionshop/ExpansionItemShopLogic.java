/*
 * Holds the shell pricing rules for expansion items, in static methods. The price grows by a fixed
 * step with each expansion-item purchase the user has made. A purchase adds one item to the
 * warehouse, charges the current price and then raises the purchase count. isEnabledItem tests
 * whether the item can be bought now.
 */
package com.quatera.moo.scene.expansionshop;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;

public class ExpansionItemShopLogic {

  public static int getExpansionItemPrice(GameData gameData) {
    int firstPrice = SettingHolder.INSTANCE.getSetting().expansion_item_first_price;
    int addPrice = SettingHolder.INSTANCE.getSetting().expansion_item_add_price;

    // Linear price: with a first price of 100, a step of 50 and two earlier purchases, the price
    // is 100 + 2 × 50 = 200.
    return firstPrice + (gameData.userData.expansion_item_shell_count * addPrice);
  }

  // 拡張アイテム購入処理
  public static void buyExpansionItem(GameData gameData, Item item) {
    // There is no affordability or stock check here; isEnabledItem is the test for that.
    WarehouseManager.addWarehouse(gameData, item.id, 1);
    // The price is read before the count is raised, so this purchase is charged at the current
    // price and the next one costs one step more.
    final int shell = getExpansionItemPrice(gameData);
    UserDataManager.addShell(gameData, -1 * shell, new ApiCause(ApiCause.CauseType.EXPANSION, "buy_expansion_item_id=" + item.id));
    gameData.userData.expansion_item_shell_count++;
    gameData.sessionData.isModifySaveData = true;
  }

  public static boolean isEnabledItem(GameData gameData, Item item) {
    int price = getExpansionItemPrice(gameData);

    // Both enough shells and fewer than 999 owned are needed.
    return gameData.coreData.shell >= price
        && WarehouseManager.getWarehouse(gameData, item.id) < 999;
  }
}
