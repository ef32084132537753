/*
 * Holds the per-player rules for changing a shared GameData, as static helpers: level and xp,
 * capped currencies and tickets, storage counts, function-building levels with their product
 * queues and slots, map expansions, story progress, "new deco" markers and announcement dates.
 * Nearly every change to userData or coreData sets sessionData.isModifySaveData, so persisting the
 * change is left to whoever reads that flag. Device settings and receipts live in localSaveData
 * instead and are written at once through the given SaveDataManager. Static tables (levels, items,
 * shops, expansions, island areas) are read through their holders' INSTANCE lookups.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Expansion;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.SaveDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserDataManager {
  /**
   * Level cap for function decos whose function_type is 2 or 3, used by isFunctionLevelMax.
   */
  public static final int FUNCTION23_LEVEL_MAX = 5;
  /**
   * Level cap for function decos whose function_type is 4.
   */
  public static final int FUNCTION4_LEVEL_MAX = 9;
  /**
   * Item id of the hatake, granted into storage on level up and marked in new_decos.
   */
  public static final int HATAKE_ID = 10001;

  /**
   * Sets chara_progress to 200 for every chara whose start_end_status[0] is 3; other charas keep
   * whatever entry they already have.
   */
  public static void initUserData(final GameData gameData) {
    final Array<Chara> all = CharaHolder.INSTANCE.findAll();
    for (final Chara c : all) {
      if (c.start_end_status[0] == 3) {
        gameData.userData.collection_data.chara_progress.put(c.id, 200);
      }
    }

  }

  /**
   * Applies one level gain: ruby and roulette ticket rewards, optional hatake, 3 of the first crop
   * item unlocked at newLv, new deco markers, then the level itself and the xp spent. Because
   * addTicket always runs, any level up sets roulette_ticket_unlocked. Does nothing at all if
   * newLv has no Level row.
   */
  public static void lvUp(final GameData gameData, final int newLv) {
    final Level level = LevelHolder.INSTANCE.findById(newLv);
    if (level != null) {
      addRuby(gameData, level.given_ruby, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + level.id));
      addTicket(gameData, TicketType.roulette, level.given_ticket, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + level.id));
      if (level.given_hateke > 0) {
        addStorage(gameData, HATAKE_ID, level.given_hateke);
      }

      // Only the first crop whose unlocked_lv equals newLv gets 3 into the warehouse; the break
      // stops any later match.
      Array<Item> items = ItemHolder.INSTANCE.findByType(Item.ItemType.CROP);
      for (Item item : items) {
        if (newLv == item.unlocked_lv) {
          WarehouseManager.addWarehouse(gameData, item.id, 3);
          break;
        }
      }

      updateUnlockedNewDecos(gameData, newLv);
      gameData.coreData.lv = newLv;

      // Spends the required xp rather than resetting it, so surplus carries over: xp 150 with
      // required_xp 100 leaves xp 50.
      addXp(gameData, -level.required_xp, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + level.id));

      /* ステータス更新 */
      gameData.sessionData.isModifySaveData = true;
    }
  }

  /**
   * True only below Constants.MAX_LV when the next level exists and current xp reaches its
   * required_xp.
   */
  public static boolean canLvUp(final GameData gameData) {
    if (gameData.coreData.lv < Constants.MAX_LV) {
      final Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv + 1);
      return level != null && gameData.coreData.xp >= level.required_xp;
    }
    return false;
  }

  /**
   * No bound is applied; a negative xp lowers the total, as lvUp relies on.
   */
  public static void addXp(final GameData gameData, final int xp, ApiCause cause) {
    gameData.coreData.xp += xp;
    SaveDataManager.addApiDetails(gameData, new ApiDetail(ApiDetail.Type.XP, xp, cause));
    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * Callback for checkLvUp, given the level the player can move to.
   */
  public interface LvUpListener {

    void onLvUp(int nextLv);
  }

  /**
   * Only notifies; no state changes here, so applying the level is left to the listener, and at
   * most one level is reported per call.
   */
  public static void checkLvUp(final GameData gameData, final LvUpListener listener) {
    if (canLvUp(gameData)) {
      listener.onLvUp(gameData.coreData.lv + 1);
    }
  }

  private static final int MAX_SHELL = 99999999;
  private static final int MAX_RUBY = 99999999;
  private static final int MAX_TICKET = 99999999;

  /**
   * Only the upper bound is clamped, and the ApiDetail records the requested amount: shell
   * 99999990 plus 20 stores 99999999 but logs 20.
   */
  public static void addShell(GameData gameData, int shell, ApiCause cause) {
    CoreData coreData = gameData.coreData;
    coreData.shell += shell;
    if (coreData.shell > MAX_SHELL) {
      coreData.shell = MAX_SHELL;
    }
    gameData.sessionData.isModifySaveData = true;
    SaveDataManager.addApiDetails(gameData, new ApiDetail(ApiDetail.Type.SHELL, shell, cause));
  }

  /**
   * Same clamping and logging as addShell, applied to ruby.
   */
  public static void addRuby(GameData gameData, int ruby, ApiCause cause) {
    CoreData coreData = gameData.coreData;
    coreData.ruby += ruby;
    if (coreData.ruby > MAX_RUBY) {
      coreData.ruby = MAX_RUBY;
    }
    gameData.sessionData.isModifySaveData = true;
    SaveDataManager.addApiDetails(gameData, new ApiDetail(ApiDetail.Type.RUBY, ruby, cause));
  }

  /**
   * Reads, adds and clamps to MAX_TICKET, then writes back through setTicket, which also marks the
   * type unlocked even when ticket is 0.
   */
  public static void addTicket(GameData gameData, TicketType ticketType, int ticket, ApiCause cause) {
    int preTicket = getTicket(gameData, ticketType);
    int curTicket = preTicket + ticket;
    if (curTicket > MAX_TICKET) {
      curTicket = MAX_TICKET;
    }
    setTicket(gameData, ticketType, curTicket);
    gameData.sessionData.isModifySaveData = true;
    SaveDataManager.addApiDetails(gameData, new ApiDetail(ticketType.api, ticket, cause));
  }

  /**
   * Only roulette is mapped; any other type reads as 0.
   */
  public static int getTicket(GameData gameData, TicketType ticketType) {
    int ticket = 0;
    switch (ticketType) {
      case roulette:
        ticket = gameData.coreData.roulette_ticket;
        break;
    }
    return ticket;
  }

  /**
   * Only roulette is stored; other types are ignored, so addTicket for them changes nothing but
   * still logs.
   */
  private static void setTicket(GameData gameData, TicketType ticketType, int ticket) {
    switch (ticketType) {
      case roulette:
        gameData.coreData.roulette_ticket = ticket;
        gameData.userData.roulette_ticket_unlocked = true;
        break;
    }
  }

  /**
   * False for any type other than roulette.
   */
  public static boolean isTicketUnlocked(GameData gameData, TicketType ticketType) {
    boolean unlocked = false;
    switch (ticketType) {
      case roulette:
        unlocked = gameData.userData.roulette_ticket_unlocked;
        break;
    }
    return unlocked;
  }

  /**
   * Unlocked from level 3 onward.
   */
  public static boolean canUseRecycleAndTicketTrade(final GameData gameData) {
    return gameData.coreData.lv >= 3;
  }


  /**
   * A missing entry counts as 0; the sum is not clamped, so a negative add can drive the count
   * below zero.
   */
  public static void addStorage(GameData gameData, int item_id, int add) {
    UserData userData = gameData.userData;
    Integer countInt = userData.storage.get(item_id);
    int count = countInt == null ? 0 : countInt;
    count += add;
    Logger.debug("収納 " + item_id + "/count = " + count);
    userData.storage.put(item_id, count);
    gameData.sessionData.isModifySaveData = true;
  }

  public static int getStorage(GameData gameData, int item_id) {
    UserData userData = gameData.userData;
    Integer countInt = userData.storage.get(item_id);
    int count = countInt == null ? 0 : countInt;
    Logger.debug("収納 " + item_id + "/count = " + count);
    return count;
  }

  /**
   * Settings here write local data straight away instead of setting isModifySaveData.
   */
  public static void setBgm(GameData gameData, SaveDataManager saveDataManager, boolean isOn) {
    gameData.localSaveData.setting_data.bgm = isOn;
    saveDataManager.saveLocalData(gameData);
  }

  public static void setSe(GameData gameData, SaveDataManager saveDataManager, boolean isOn) {
    gameData.localSaveData.setting_data.se = isOn;
    saveDataManager.saveLocalData(gameData);
  }

  public static void setFinishNotification(GameData gameData, SaveDataManager saveManager, boolean isOn) {
    gameData.localSaveData.setting_data.finish_notification = isOn;
    saveManager.saveLocalData(gameData);
  }

  public static void setStartNotification(GameData gameData, SaveDataManager saveManager, boolean isOn) {
    gameData.localSaveData.setting_data.start_notification = isOn;
    saveManager.saveLocalData(gameData);
  }

  public static void setEventNotification(GameData gameData, SaveDataManager saveManager, boolean isOn) {
    gameData.localSaveData.setting_data.event_notification = isOn;
    saveManager.saveLocalData(gameData);
  }

  /**
   * Receipts are kept in localSaveData and saved immediately, like the settings above.
   */
  public static void addReceipt(GameData gameData, SaveDataManager saveManager, Receipt receipt) {
    gameData.localSaveData.receipts.add(receipt);
    saveManager.saveLocalData(gameData);
  }

  public static void removeReceipt(GameData gameData, SaveDataManager saveManager, Receipt receipt) {
    gameData.localSaveData.receipts.remove(receipt);
    saveManager.saveLocalData(gameData);
  }

  /**
   * Functions never upgraded read as level 0.
   */
  public static int getFunctionLevel(GameData gameData, int function_id) {
    UserData userData = gameData.userData;
    Integer val = userData.function_level.get(function_id);
    return val == null ? 0 : val;
  }

  /**
   * Types 2 and 3 cap at 5, type 4 at 9; any other function_type counts as already at max, so
   * upgradeFunctionLevel never raises it.
   */
  public static boolean isFunctionLevelMax(GameData gameData, int function_id) {
    int level = getFunctionLevel(gameData, function_id);
    FunctionDeco funcDeco = FunctionDecoHolder.INSTANCE.findById(function_id);
    switch (funcDeco.function_type) {
      case 2:
      case 3:
        return level >= UserDataManager.FUNCTION23_LEVEL_MAX;
      case 4:
        return level >= UserDataManager.FUNCTION4_LEVEL_MAX;
    }
    return true;
  }

  /**
   * Raises the level by exactly one unless at the cap: a type 2 function at 4 becomes 5, and the
   * next call returns without change.
   */
  public static void upgradeFunctionLevel(GameData gameData, int function_id) {

    int curLevel = getFunctionLevel(gameData, function_id);

    if (isFunctionLevelMax(gameData, function_id)) {
      return;
    }
    curLevel++;

    gameData.userData.function_level.put(function_id, curLevel);

    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * Returns a copy, so callers cannot alter the stored queue; the empty result for a missing id is
   * immutable.
   */
  public static List<Integer> getFunctionProduct(GameData gameData, int function_id) {
    List<Integer> productList = gameData.userData.function_product.get(function_id);
    if (productList == null) {
      return Collections.emptyList();
    }
    List<Integer> copy = new ArrayList<>(productList);
    return copy;
  }

  /**
   * Appends to the back of the queue, creating it on first use, so takeFunctionProduct returns
   * products in the order they were added.
   */
  public static void addFunctionProduct(GameData gameData, int function_id, int product_id) {
    UserData userData = gameData.userData;
    List<Integer> items = userData.function_product.get(function_id);
    if (items == null) {
      items = new ArrayList<>();
      userData.function_product.put(function_id, items);
    }
    items.add(product_id);
    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * The queue is FIFO, so the oldest product comes out first. An empty queue returns 0, as does a
   * function_id that was never added.
   */
  public static int takeFunctionProduct(GameData gameData, int function_id) {
    int productId = -0;
    UserData userData = gameData.userData;
    List<Integer> items = userData.function_product.get(function_id);
    if (items != null && !items.isEmpty()) {
      gameData.sessionData.isModifySaveData = true;
      // With an int argument this removes by position, taking the head; the flag is set only when
      // something was removed.
      productId = items.remove(0);
    }

    return productId;
  }

  /**
   * スロットアイテム取得
   *
   * @param gameData
   * @param function_id スロットを持つ施設のID
   * @param slotIndex   スロットのインデックス
   * @return
   */

  public static int getSlotItem(GameData gameData, int function_id, int slotIndex) {
    UserData userData = gameData.userData;
    List<Integer> items = userData.function_slot.get(function_id);

    // -1 marks an absent slot, both when no list exists and when slotIndex is outside it, negative
    // indexes included.
    int id = -1;
    if (items != null) {
      try {
        id = items.get(slotIndex);
      } catch (IndexOutOfBoundsException e) {
      }
    }
    return id;
  }

  /**
   * Slot capacity equals the function level: at level 2 with two items stored, further adds are
   * ignored without notice, and at level 0 nothing can be added. An empty list is still created
   * for the id.
   */
  public static void addSlotItem(GameData gameData, int function_id, int product_id) {
    UserData userData = gameData.userData;
    List<Integer> items = userData.function_slot.get(function_id);
    if (items == null) {
      items = new ArrayList<>();
      userData.function_slot.put(function_id, items);
    }
    int level = getFunctionLevel(gameData, function_id);
    if (items.size() < level) {
      items.add(product_id);
      gameData.sessionData.isModifySaveData = true;
    }
  }

  /**
   * Removes the first slot and shifts the rest down by one index, so earlier getSlotItem indexes
   * change; returns -1 if nothing is stored.
   */
  public static int removeSlotItem(GameData gameData, int function_id) {
    int productId = -1;
    UserData userData = gameData.userData;
    List<Integer> items = userData.function_slot.get(function_id);
    if (items != null && !items.isEmpty()) {
      gameData.sessionData.isModifySaveData = true;
      productId = items.remove(0);
    }

    return productId;
  }

  public static List<Integer> getSlotItems(GameData gameData, int function_id) {
    UserData userData = gameData.userData;
    List<Integer> items = userData.function_slot.get(function_id);
    if (items == null) {
      return Collections.emptyList();
    }
    List<Integer> copy = new ArrayList<>(items);
    return copy;
  }

  public static int getFarmDecoCount(GameData gameData, int id) {
    return countDeco(id, gameData.tiles);
  }

  /**
   * Counts cells whose id matches across the whole grid, skipping null cells.
   */
  private static int countDeco(int id, TileData[][] tiles) {
    int decoCnt = 0;
    for (TileData[] tile : tiles) {
      for (TileData t : tile) {
        if (t == null) {
          continue;
        }
        if (id == t.id) {
          decoCnt++;
        }
      }
    }
    return decoCnt;
  }

  public static int getNyoroIslandDecoCount(GameData gameData, int id) {
    // An island grid that was never set counts as 0 placements.
    return gameData.nyoroIslandTiles == null ? 0 : countDeco(id, gameData.nyoroIslandTiles);
  }

  /**
   * Adds the expansion only when isExpansionEnabled returns 0; other results leave coreData
   * unchanged.
   */
  public static void expansionFarm(GameData gameData, int id) {
    if (isExpansionEnabled(gameData, id) == 0) {
      gameData.coreData.expansion.add(id);
      gameData.sessionData.isModifySaveData = true;
    }
  }

  /**
   * Returns -1 when a prerequisite expansion (id > 0) is missing, -2 when the level is below
   * unlocked_lv, 0 otherwise. The prerequisite is checked first, so a player missing both gets -1.
   */
  public static int isExpansionEnabled(GameData gameData, int id) {
    Expansion exp = ExpansionHolder.INSTANCE.findById(id);
    if (exp.required_expansion_id > 0) {
      if (!gameData.coreData.expansion.contains(exp.required_expansion_id)) {
        return -1;
      }
    }
    if (gameData.coreData.lv < exp.unlocked_lv) {
      return -2;
    }
    return 0;
  }

  public static void expansionNyoroIsland(GameData gameData, int id) {
    if (isNyoroIslandExpansionEnabled(gameData, id) == 0) {
      gameData.coreData.island_expansion.add(id);
      gameData.sessionData.isModifySaveData = true;
    }
  }

  /**
   * Every listed prerequisite must already be owned, else -1; a null list or an empty one gives 0,
   * and no level check applies.
   */
  public static int isNyoroIslandExpansionEnabled(GameData gameData, int id) {
    IslandArea area = IslandAreaHolder.INSTANCE.findById(id);
    if (area.required_expansion_id != null) {
      for (int exp : area.required_expansion_id) {
        if (!gameData.coreData.island_expansion.contains(exp)) {
          return -1;
        }
      }
    }
    return 0;
  }

  /**
   * Stories with no entry read as progress 0.
   */
  public static int getStoryProgress(GameData gameData, int storyId) {
    return gameData.userData.storyProgress.containsKey(storyId) ? gameData.userData.storyProgress.get(storyId) : 0;
  }

  public static void setStoryProgress(GameData gameData, int storyId, int progress) {
    gameData.userData.storyProgress.put(storyId, progress);
    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * Rebuilds new_decos for level lv, dropping markers from earlier levels. A shop deco is marked
   * only if it is sold (sell_flag not 0) and no copy sits in storage, on the farm or on the
   * island.
   */
  static void updateUnlockedNewDecos(GameData gameData, int lv) {
    gameData.userData.new_decos.clear();
    Level levelData = LevelHolder.INSTANCE.findById(lv);
    // The hatake is marked without the ownership check, since in lvUp the hatake was just put in
    // storage and that check would find it owned.
    if (levelData.given_hateke > 0) {
      Logger.debug("New hatake");
      gameData.userData.new_decos.add(HATAKE_ID);
    }
    Array<Shop> shops = ShopHolder.INSTANCE.findByUnlockLevel(lv);
    for (Shop shop : shops) {
      if (shop.sell_flag == 0) {
        continue;
      }
      if (UserDataManager.getStorage(gameData, shop.id) + UserDataManager.getFarmDecoCount(gameData, shop.id)
          + UserDataManager.getNyoroIslandDecoCount(gameData, shop.id) > 0) {
        /* すでに配置使用済み */
        continue;
      }
      Logger.debug("New deco id:" + shop.id + " name:" + shop.name_en);
      gameData.userData.new_decos.add(shop.id);
    }
    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * Marks a still-locked shop deco as new and returns true only when it was added. With lv 10 and
   * unlocked_lv 10 it returns false, as it does for owned decos or ids already listed.
   */
  public static boolean updateLockedNewDecos(GameData gameData, int id) {
    Shop shop = ShopHolder.INSTANCE.findById(id);

    /* 解除済み */
    if (shop.unlocked_lv <= gameData.coreData.lv) {
      return false;
    }

		  /* すでに配置使用済み */
    if (UserDataManager.getStorage(gameData, shop.id) + UserDataManager.getFarmDecoCount(gameData, shop.id)
        + UserDataManager.getNyoroIslandDecoCount(gameData, shop.id) > 0) {
      return false;
    }

    if (gameData.userData.new_decos.contains(shop.id)) {
      /* すでに追加済み */
      return false;
    }

    gameData.userData.new_decos.add(shop.id);

    gameData.sessionData.isModifySaveData = true;

    return true;
  }

  public static void removeNewDeco(GameData gameData, int id) {
    // Boxing the id makes this remove the matching value rather than, on a List, the element at
    // that index.
    gameData.userData.new_decos.remove(Integer.valueOf(id));
    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * Marks a square deco as new only when none is left in the square deco warehouse, none is placed
   * in any square expansion, and it is not listed yet; returns true only in that case.
   */
  public static boolean updateNewSquareDecos(GameData gameData, int shopId) {
    boolean isAdded = false;
    int count = SquareDecoManager.getSquareDecoWarehouse(gameData, shopId);
    if (count <= 0) {
      /* 配置済みなら追加しない */

      Array<SquareExpansion> exps = SquareExpansionHolder.INSTANCE.findAll();
      for (SquareExpansion exp : exps) {
        if (SquareDecoManager.getSquareDeco(gameData, exp.id) == shopId) {
          return false;
        }
      }

      if (gameData.userData.new_square_decos.contains(shopId)) {
        /* すでに追加済み */
        return false;
      }

      gameData.userData.new_square_decos.add(shopId);

      gameData.sessionData.isModifySaveData = true;

      isAdded = true;
    }
    return isAdded;
  }

  /**
   * Boxing the id removes by value, as in removeNewDeco.
   */
  public static void removeNewSquareDeco(GameData gameData, int id) {
    gameData.userData.new_square_decos.remove(Integer.valueOf(id));
    gameData.sessionData.isModifySaveData = true;
  }

  public static void setDeviceToken(GameData gameData, String deviceToken) {
    gameData.userData.deviceToken = deviceToken;
    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * Passing false deletes the stored date; passing true stores yyyymmdd. isAnnouncement then
   * reports false only on that same yyyymmdd value.
   */
  public static void updateAnnouncement(GameData gameData, int id, boolean showAnnouncement, int yyyymmdd) {
    gameData.sessionData.isModifySaveData = true;
    if (!showAnnouncement) {
      Logger.debug("delete announcement/sceneId=" + id);
      gameData.userData.game_start_announcement_date.remove(id);
    } else {
      Logger.debug("set announcement/sceneId=" + id + "/now=" + yyyymmdd);
      gameData.userData.game_start_announcement_date.put(id, yyyymmdd);
    }
  }

  /**
   * True when no date is stored or the stored date differs, so a deleted entry always reads as
   * true.
   */
  public static boolean isAnnouncement(GameData gameData, int id, int yyyymmdd) {
    Integer o = gameData.userData.game_start_announcement_date.get(id);
    if (o == null) {
      return true;
    }
    int date = o;
    if (date != yyyymmdd) {
      return true;
    }
    return false;
  }

  /**
   * Mirrors updateAnnouncement using the limited time package date map.
   */
  public static void updateLimitedTimePackageAnnouncement(GameData gameData, int id, boolean showAnnouncement, int yyyymmdd) {
    gameData.sessionData.isModifySaveData = true;
    if (!showAnnouncement) {
      Logger.debug("delete announcement/limitedTimePackageId=" + id);
      gameData.userData.game_start_limited_time_package_announcement_date.remove(id);
    } else {
      Logger.debug("set announcement/limitedTimePackageId=" + id + "/now=" + yyyymmdd);
      gameData.userData.game_start_limited_time_package_announcement_date.put(id, yyyymmdd);
    }
  }

  /**
   * Mirrors isAnnouncement for limited time packages.
   */
  public static boolean isLimitedTimePackageAnnouncement(GameData gameData, int id, int yyyymmdd) {
    Integer o = gameData.userData.game_start_limited_time_package_announcement_date.get(id);
    if (o == null) {
      return true;
    }
    int date = o;
    if (date != yyyymmdd) {
      return true;
    }
    return false;
  }

  /**
   * Keeps only announcement dates for packages present in data; an empty data removes every entry.
   * The save flag is set even when nothing is removed.
   */
  public static void removeLimitedPackageAnnoucementWithoutIds(final GameData gameData, final Array<LimitedPackage> data) {
    gameData.sessionData.isModifySaveData = true;

    final Map<Integer, Integer> game_start_limited_time_package_announcement_date = gameData.userData.game_start_limited_time_package_announcement_date;
    final Array<Integer> ids = new Array<>();
    for (LimitedPackage limitedPackage : data) {
      ids.add(limitedPackage.id);
    }

    final Array<Integer> keysShouldRemove = new Array<>();
    for (Integer currentAnnouncedId : game_start_limited_time_package_announcement_date.keySet()) {
      // Passing false makes libGDX Array.contains compare with equals, needed because boxed
      // Integers above the small cache are distinct objects.
      final boolean shouldRemove = !ids.contains(currentAnnouncedId, false);
      if (shouldRemove) {
        keysShouldRemove.add(currentAnnouncedId);
      }
    }

    // Removal happens after the keySet loop because changing the map while iterating its keySet
    // breaks that iteration.
    for (Integer removeId : keysShouldRemove) {
      Logger.debug("delete announcement/limitedTimePackageId=" + removeId);
      game_start_limited_time_package_announcement_date.remove(removeId);
    }
  }
}
