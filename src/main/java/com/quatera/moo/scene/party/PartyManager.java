/*
 * Manages the saved party state in gameData.userData.party_data: when it opens, which items it
 * needs, its rewards and per-character reward items. A party is open from open_party_millis for
 * dinner_on_duration hours. updatePartyDataIfNecessary regenerates the state once that window has
 * passed. The private updatePartyData sets the next opening, fills the required items from
 * PartyLogic or the tutorial list, computes XP and shell, and refreshes reward items when
 * HomeCreateLogic reports a new day. Changes meant to be saved set sessionData.isModifySaveData.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.PartyData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Dinner;
import com.quatera.moo.entity.staticdata.DinnerHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PartyManager {

    private PartyManager() {
    }

    /**
     * Open window in epoch milliseconds, inclusive at both ends.
     */
    public static boolean isReady(final GameData gameData) {
        final long current = System.currentTimeMillis();
        final long start = gameData.userData.party_data.open_party_millis;
        final long end = getPartyEndMillis(gameData.userData.party_data);
        return start <= current && current <= end;
    }

    public static boolean displayedFirstTime(final GameData gameData) {
        return isReady(gameData) && !gameData.userData.party_data.alreadyDisplayed;
    }

    /**
     * Every required id must be owned in at least the required count, so a ready party with an
     * empty required map can be executed.
     */
    public static boolean canExecuteParty(final GameData gameData) {
        if (isReady(gameData)) {
            final Array<Integer> allItemIds = PartyManager.getAllRequiredItemId(gameData);
            boolean ret = true;
            for (final int id : allItemIds) {
                final int nOwn = WarehouseManager.getWarehouse(gameData, id);
                final int nRequired = PartyManager.getNumberOfItemRequired(gameData, id);
                if (nOwn < nRequired) {
                    ret = false;
                    break;
                }
            }
            return ret;
        } else {
            return false;
        }
    }

    /**
     * Marks the save dirty only on the first change, so repeated calls do not cause extra saves.
     */
    public static void displayedFirstTimeSettingOn(final GameData gameData) {
        if (!gameData.userData.party_data.alreadyDisplayed) {
            gameData.userData.party_data.alreadyDisplayed = true;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    public static void updatePartyDataIfNecessary(final GameData gameData, final TimeZone timeZone) {
        // Runs only after the PARTY story is complete and while no party component is in use; data
        // is regenerated only once the current window has ended.
        if (UserDataManager.getStoryProgress(gameData, StoryId.PARTY) >= 100 && !gameData.sessionData.isUsingPartyCompornent) {
            final long current = System.currentTimeMillis();
            final long end = getPartyEndMillis(gameData.userData.party_data);
            if (end < current) {
                updatePartyData(gameData, timeZone);
            }
        }
    }

    /**
     * Moving the start to now makes isReady true at once, for a full dinner_on_duration.
     */
    public static void readyToCompleteParty(final GameData gameData) {
        gameData.userData.party_data.open_party_millis = System.currentTimeMillis();
    }

    public static int getNumberOfItemRequired(final GameData gameData, final int itemId) {
        return gameData.userData.party_data.required.get(itemId);
    }

    public static Map<Integer, Integer> getAllRequiredItem(final GameData gameData) {
        // Returns the stored map itself, so changes made by callers alter the party data.
        return gameData.userData.party_data.required;
    }

    public static Array<Integer> getAllRequiredItemId(final GameData gameData) {
        final Array<Integer> result = new Array<>();
        for (final Map.Entry<Integer, Integer> entry : gameData.userData.party_data.required.entrySet()) {
            result.add(entry.getKey());
        }
        // Sorted ascending so callers iterate the ids in a stable order.
        result.sort();
        return result;
    }

    public static int getRewardXp(final GameData gameData) {
        return gameData.userData.party_data.rewardXp;
    }

    public static int getRewardShell(final GameData gameData) {
        return gameData.userData.party_data.rewardShell;
    }

    public static void updatePartyDataTutorial(final GameData gameData, final TimeZone timeZone) {
        // A fresh PartyData plus progress 1, which is under 20, makes updatePartyData pick the
        // fixed tutorial items.
        gameData.userData.party_data = new PartyData();
        UserDataManager.setStoryProgress(gameData, StoryId.PARTY, 1);
        // フレンド状態とする
        gameData.userData.collection_data.chara_progress.put(4, 100);
        final Award award = AwardHolder.INSTANCE.findByType(4, 0);
        if (award != null) {
            gameData.userData.collection_data.award_progress.put(award.id, 0);
        }

        // Normal mode, so the opening time comes from calcNextPartyMillis.
        updatePartyData(gameData, false, timeZone);
    }

    public static void updatePartyData(final GameData gameData, final TimeZone timeZone) {
        updatePartyData(gameData, false, timeZone);
    }

    public static void updatePartyDataResetMode(final GameData gameData, final TimeZone timeZone) {
        updatePartyData(gameData, true, timeZone);
    }

    /**
     * Does nothing unless the player has reached dinner_unlock_lv, finished the main tutorial and
     * has at least one visitor-level character.
     */
    private static void updatePartyData(final GameData gameData, final boolean isResetMode, final TimeZone timeZone) {
        final int unlockLv = SettingHolder.INSTANCE.getSetting().dinner_unlock_lv;
        if (gameData.coreData.lv >= unlockLv && gameData.coreData.tutorial_progress >= 100 && PartyLogic.existsMoreVisitor(gameData)) {
            final PartyData data = gameData.userData.party_data;
            final Dinner partySetting = DinnerHolder.INSTANCE.findById(1);
            final Setting gameSetting = SettingHolder.INSTANCE.getSetting();
            data.id = partySetting.id;
            // Reset mode opens dinner_off_duration hours from now; for example, 3 gives now +
            // 10,800,000 ms.
            data.open_party_millis = isResetMode ? System.currentTimeMillis() + 1000 * 60 * 60 * gameSetting.dinner_off_duration : calcNextPartyMillis(data, gameSetting);
            data.alreadyDisplayed = false;
            // Cleared before refilling so ids from the previous party do not linger.
            data.required.clear();

            final List<PartyLogic.RequiredItem> requiredList;
            // Progress under 20, including 0 when the story has no progress yet, uses the tutorial
            // list.
            if (isInitTutorial(gameData)) {
                requiredList = PartyLogic.getTutorialItems();
            } else {
                // パーティ開催アイテム
                requiredList = PartyLogic.calcRequiredItems(partySetting, gameData.coreData.lv);
            }
            for (final PartyLogic.RequiredItem p : requiredList) {
                data.required.put(p.itemId, p.requiredNumber);
            }

            data.rewardXp = PartyLogic.calcRewardXp(requiredList);
            data.rewardShell = PartyLogic.calcRewardShell(requiredList);
            // Reward items change only while the room is unlocked, and at most once per day as
            // judged by checkNextDay in the given time zone.
            if (isRoomUnlocked(gameData)) {
                final long now = System.currentTimeMillis();
                if (HomeCreateLogic.checkNextDay(timeZone, data.update_reward_item_millis, now)) {
                    data.rewardItem.clear();
                    data.rewardItem = PartyLogic.calcRewardItem(gameData);
                    data.update_reward_item_millis = now;
                }
            }
            // Party tutorial runs do not mark the save as modified.
            if (!isTutorial(gameData)) {
                gameData.sessionData.isModifySaveData = true;
            }
        }
    }

    /**
     * Counts the off duration from the earlier of now and the last end, but never returns a time
     * before now. With a 2-hour off duration, a party that ended 1 hour ago reopens in 1 hour, and
     * one regenerated before its end reopens 2 hours from now.
     */
    private static long calcNextPartyMillis(final PartyData d, final Setting gameSetting) {
        final long current = System.currentTimeMillis();
        final long start = Math.min(current, getPartyEndMillis(d));
        return Math.max(start + 1000 * 60 * 60 * gameSetting.dinner_off_duration, current);
    }

    /**
     * Returns 0 before the party opens; after the end the result is negative.
     */
    public static long getLeftUntilEndTime(final GameData gameData) {
        final long now = System.currentTimeMillis();
        if (now < gameData.userData.party_data.open_party_millis) { // 開始前
            return 0L;
        } else {
            return getPartyEndMillis(gameData.userData.party_data) - now;
        }
    }

    /**
     * Becomes negative once the opening time has passed.
     */
    public static long getLeftUntilOpenTime(final GameData gameData) {
        final PartyData data = gameData.userData.party_data;
        return data.open_party_millis - System.currentTimeMillis();
    }

    private static long getPartyEndMillis(final PartyData d) {
        final Setting gameSetting = SettingHolder.INSTANCE.getSetting();
        // The long literals keep the hours-to-milliseconds product in long arithmetic.
        return d.open_party_millis + (gameSetting.dinner_on_duration * 1000L * 60L * 60L);
    }

    public static void incrementPartyCount(final GameData gameData) {
        gameData.userData.party_data.total_party_count++;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * True only while PARTY progress is between 1 and 99.
     */
    public static boolean isTutorial(final GameData gameData) {
        final int progress = UserDataManager.getStoryProgress(gameData, StoryId.PARTY);
        return progress > 0 && progress < 100;
    }

    private static boolean isInitTutorial(final GameData gameData) {
        final int progress = UserDataManager.getStoryProgress(gameData, StoryId.PARTY);
        return progress < 20;
    }

    public static boolean isRoomUnlocked(final GameData gameData) {
        final int terminal = SettingHolder.INSTANCE.getSetting().room_unlock_lv;
        // Needs both the room unlock level and a completed HOME story.
        return terminal <= gameData.coreData.lv && 100 <= UserDataManager.getStoryProgress(gameData, StoryId.HOME);
    }

    public static boolean shouldStartMaterialTutorial(final RootStage rootStage) {
        return isRoomUnlocked(rootStage.gameData) && UserDataManager.getStoryProgress(rootStage.gameData, StoryId.PARTY_MATERIAL_ITEM) < 100;
    }

    /**
     * Fills only missing entries and keeps existing draws, unlike calcRewardItem, which replaces
     * the whole map.
     */
    public static void addRewardItemToChara(final RootStage rootStage) {
        if (isRoomUnlocked(rootStage.gameData)) {
            for (final Chara chara : CharaHolder.INSTANCE.findAll()) {
                if (!PartyLogic.isBaseChara(chara)) {
                    final CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(rootStage.gameData, chara.id);
                    if (status != CollectionManager.CharaStatus.FRIEND) {
                        if (!rootStage.gameData.userData.party_data.rewardItem.containsKey(chara.id)) {
                            final int itemId = PartyLogic.calcRewardItemForChara(chara);
                            final Item item = ItemHolder.INSTANCE.findById(itemId);
                            if (item != null) {
                                rootStage.gameData.userData.party_data.rewardItem.put(chara.id, itemId);
                            }
                        }
                    }
                }
            }
        }
    }
}
