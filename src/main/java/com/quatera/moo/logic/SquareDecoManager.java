/*
 * Tracks the square's expansion slots and their decorations in the user save data.
 * s_deco_expansion maps a slot id to the decoration placed there, and a slot with no entry reads
 * as locked. s_deco_warehouse maps a decoration id to how many are in stock. Unlocking a slot
 * spends the slot's three required items and places DEFAULT_EXPANSION_ID, and placing a decoration
 * swaps the old one back into stock. Each method that writes user data also sets isModifySaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Ai;
import com.quatera.moo.entity.staticdata.AiHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.framework.Logger;

public class SquareDecoManager {

  /**
   * A slot counts as unlocked only when it holds a positive decoration id; getSquareDeco returns
   * -1 for a slot with no entry.
   */
  public static boolean isUnlocked(GameData gameData, int id) {
    return getSquareDeco(gameData, id) > 0;
  }

  public static void unlock(GameData gameData, int id) {
    // An already unlocked slot is left alone, so a repeated call does not charge the items twice.
    if (isUnlocked(gameData, id) == false) {
      final SquareExpansion exp = SquareExpansionHolder.INSTANCE.findById(id);
      Logger.debug("square unlock id=" + id);
      // Passing the negated counts to addWarehouse subtracts each of the three required item costs
      // of this expansion row.
      WarehouseManager.addWarehouse(gameData, exp.required_item1_id, -exp.required_item1_number);
      WarehouseManager.addWarehouse(gameData, exp.required_item2_id, -exp.required_item2_number);
      WarehouseManager.addWarehouse(gameData, exp.required_item3_id, -exp.required_item3_number);
      // The new slot starts with the default decoration without taking it from s_deco_warehouse.
      gameData.userData.square_data.s_deco_expansion.put(id, DEFAULT_EXPANSION_ID);
      gameData.sessionData.isModifySaveData = true;
    }
  }

  public static final int DEFAULT_EXPANSION_ID = 101; //広場拡張時に設置される初期装飾のID
  public static int getSquareDeco(GameData gameData, int id) {
    final Integer sdeco = gameData.userData.square_data.s_deco_expansion.get(id);
    return sdeco == null? -1: sdeco.intValue();
  }

  /**
   * Returns false and changes nothing when squareShopId has no stock. Otherwise, for a slot
   * holding 101 and stock 5 of id 7: stock of 101 goes up by 1, the slot becomes 7, and stock of 7
   * drops to 4.
   */
  public static boolean setSquareDeco(GameData gameData, int id, int squareShopId) {
    boolean fail = false;
    final int count = getSquareDecoWarehouse(gameData, squareShopId);
    if (count < 1) {
      fail = true;
    } else{
      final int oldId = getSquareDeco(gameData, id);
      if (oldId > 0) {
        addSquareDecoWarehouse(gameData, oldId, 1);
      }
      gameData.userData.square_data.s_deco_expansion.put(id, squareShopId);
      addSquareDecoWarehouse(gameData, squareShopId, -1);
      gameData.sessionData.isModifySaveData = true;
    }
    return !fail;
  }

  public static int getSquareDecoWarehouse(GameData gameData, int squareShopId) {
    final Integer count = gameData.userData.square_data.s_deco_warehouse.get(squareShopId);
    // An id never stocked reads as zero.
    return count == null? 0: count.intValue();
  }

  /**
   * add may be negative; the sum is stored as is, with no lower bound.
   */
  public static void addSquareDecoWarehouse(GameData gameData, int squareShopId, int add) {
    int count = getSquareDecoWarehouse(gameData, squareShopId);
    count += add;
    gameData.userData.square_data.s_deco_warehouse.put(squareShopId, count);
    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * Pending only when the player level has reached the unlock level of expansion row 1 and the
   * story progress is still below 100; below that level it is false.
   */
  public static boolean hasExpansionTutorial(GameData gameData) {
    final SquareExpansion squareExpansion = SquareExpansionHolder.INSTANCE.findById(1);
    final boolean unlocked = (gameData.coreData.lv >= squareExpansion.unlocked_lv);
    return unlocked? (UserDataManager.getStoryProgress(gameData, StoryId.SQUARE_EXPANSION) < 100): false;
  }

  public static int nextAutoAnimeInterval() {
    final Ai ai = AiHolder.INSTANCE.select();
    final int min = ai.square_chara_interval_min;
    final int max = ai.square_chara_interval_max;
    // MathUtils.random(int, int) includes both ends, so the interval lies in min..max.
    return MathUtils.random(min, max);
  }

  public static boolean isFinishedExpansionTutorial(GameData gameData) {
    final int progress = UserDataManager.getStoryProgress(gameData, StoryId.SQUARE_EXPANSION);
    // The same threshold of 100 that hasExpansionTutorial uses for "not yet finished".
    return progress >= 100;
  }
}
