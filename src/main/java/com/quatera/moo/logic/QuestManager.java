/*
 * Tracks quest progress and completion for the player's GameData, using quest definitions from
 * QuestHolder that are cached once in allCache. The progressQuestTypeN methods each pick quests of
 * one quest_type, filter them by the event's argument, and feed points into progress, which
 * ignores disabled quests, clamps the count and flags the save data as modified. checkQuestClear
 * then reports one quest whose stored count has reached its target to a QuestListener, and
 * questClear pays the reward and marks the quest complete. patch brings types 5 and 14 up to date
 * from state the player already has, and the enable and new-quest helpers serve quest lists.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.MapDataHolder;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class QuestManager {
    /**
     * Lower bound for a stored progress count. Some types also treat an id_specified equal to it
     * as matching any target.
     */
    public static final int MIN = 0;

    /**
     * Snapshot of every quest definition, filled on the first call to getAllQuestCache and reused
     * after that.
     */
    private static Quest[] allCache;

    /**
     * Catches up progress for quests whose condition the player already meets, so they are not
     * left waiting for the next matching event.
     */
    public static void patch(GameData gameData) {
        patch5(gameData);
        patch14(gameData);
    }

    /**
     * A type 5 quest gets one point when the function named by id_specified already has a level
     * above 0; completed quests are skipped.
     */
    private static void patch5(GameData gameData) {
        Array<Quest> quests = QuestManager.findByQuestType(5);
        for (Quest quest : quests) {
            if (!gameData.userData.questData.quest_complete.contains(quest.id)) {
                final int lv = UserDataManager.getFunctionLevel(gameData, quest.id_specified);
                if (lv > 0) {
                    QuestManager.progress(gameData, quest.id, 1);
                }
            }
        }
    }

    /**
     * A type 14 quest gets one point when coreData.expansion already holds its id_specified.
     */
    private static void patch14(GameData gameData) {
        Array<Quest> quests = QuestManager.findByQuestType(14);
        for (Quest quest : quests) {
            if (!gameData.userData.questData.quest_complete.contains(quest.id)) {
                if (gameData.coreData.expansion.contains(quest.id_specified)) {
                    QuestManager.progress(gameData, quest.id, 1);
                }
            }
        }
    }

    /**
     * Order matters: the shell and XP rewards are paid before the id goes into quest_complete,
     * which is what makes isEnabledQuest reject the quest afterwards. An unknown id changes
     * nothing.
     */
    public static void questClear(GameData gameData, int questId) {
        Quest quest = QuestHolder.INSTANCE.findById(questId);
        if (quest != null) {
            UserDataManager.addShell(gameData, quest.reward_shell, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));
            // The shell reward also counts toward the SHELL milestone of the ranking event; the
            // callback does nothing.
            RankingEventManager.addMilestoneProgress(gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, quest.reward_shell, new Runnable() {
                @Override
                public void run() {
                }
            });
            UserDataManager.addXp(gameData, quest.reward_xp, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));
            gameData.userData.questData.quest_complete.add(questId);
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Reports at most one quest per call, the first in map iteration order whose count has reached
     * value_specified; the loop stops there, so any other finished quests wait for a later call.
     */
    public static void checkQuestClear(GameData gameData, QuestListener questListener) {
        for (Map.Entry<Integer, Integer> entry : gameData.userData.questData.quest_progress.entrySet()) {
            Integer questId = entry.getKey();
            if (gameData.userData.questData.quest_complete.contains(questId)) {
                continue;
            }
            Quest quest = QuestHolder.INSTANCE.findById(questId);
            Integer count = entry.getValue();
            if (count >= quest.value_specified) {
                questListener.questClear(questId);
                break;
            }
        }
    }

    /**
     * Adds addPoint to the stored count and keeps the result within MIN and value_specified, so
     * one call can never go past the target. Example: target 5, stored 4, addPoint 3 gives 7,
     * saved as 5; stored 1, addPoint -2 gives -1, saved as 0. Returns false without changes when
     * isEnabledQuest rejects the quest, and callers that break on true rely on this to move on to
     * the next quest.
     */
    static boolean progress(GameData gameData, int questId, int addPoint) {
        boolean result = false;
        Quest quest = QuestHolder.INSTANCE.findById(questId);
        if (isEnabledQuest(gameData, quest)) {
            Integer count = gameData.userData.questData.quest_progress.get(questId);
            if (count == null) {
                count = 0;
            }
            count = count + addPoint;
            if (count > quest.value_specified) {
                count = quest.value_specified;
            }
            if (count < MIN) {
                count = MIN;
            }
            Logger.debug("クエスト進捗 " + questId + "/count = " + count);
            gameData.userData.questData.quest_progress.put(questId, count);
            gameData.sessionData.isModifySaveData = true;
            result = true;
        }
        return result;
    }

    /**
     * タイプ1の進捗更新
     */
    public static void progressQuestType1(GameData gameData) {
        // Needs at least one quest of this type, since libGDX Array.first throws on an empty
        // array; only that first quest is advanced.
        Quest quest = findByQuestType(1).first();
        progress(gameData, quest.id, 1);
    }

    /**
     * タイプ2の進捗更新
     */
    public static void progressQuestType2(GameData gameData) {
        Quest quest = findByQuestType(2).first();
        progress(gameData, quest.id, 1);
    }

    /**
     * タイプ3の進捗更新
     */
    public static void progressQuestType3(GameData gameData) {
        Quest quest = findByQuestType(3).first();
        progress(gameData, quest.id, 1);
    }

    /**
     * タイプ4の進捗更新
     */
    public static void progressQuestType4(GameData gameData) {
        Quest quest = findByQuestType(4).first();
        progress(gameData, quest.id, 1);
    }

    /**
     * タイプ5の進捗更新
     */
    public static void progressQuestType5(GameData gameData, int funcId) {
        // Advances every type 5 quest whose id_specified equals funcId, not just the first one.
        Array<Quest> quests = findByQuestType(5);
        for (Quest quest : quests) {
            if (quest.id_specified == funcId) {
                progress(gameData, quest.id, 1);
            }
        }
    }

    /**
     * タイプ7の進捗更新
     */
    public static void progressQuestType7(GameData gameData) {
        Quest quest = findByQuestType(7).first();
        progress(gameData, quest.id, 1);
    }

    /**
     * タイプ8の進捗更新
     * Typeに複数のクエストあり、一つ進めたらstopする
     */
    public static void progressQuestType8(GameData gameData) {
        // Only the first quest that progress accepts is advanced. Completed or locked quests
        // return false, so quests of this type are worked through one after another in array
        // order.
        for (Quest quest : findByQuestType(8)) {
            if (QuestManager.progress(gameData, quest.id, 1)) {
                break;
            }
        }
    }

    /**
     * タイプ9の進捗更新
     */
    public static void progressQuestType9(GameData gameData) {
        // Like type 8, but a quest whose count has already reached its target and is waiting for
        // clearance is also skipped, so the point goes to the next quest rather than being clamped
        // away.
        for (Quest quest : findByQuestType(9)) {
            if (!isEnabledQuest(gameData, quest)) {
                continue;
            }
            Integer count = gameData.userData.questData.quest_progress.get(quest.id);
            if (count == null) {
                count = 0;
            }
            if (count >= quest.value_specified) {
                Logger.debug("すでにクリア可能な進捗なのでスキップします：quest_id=" + quest.id);
                continue;
            }
            if (QuestManager.progress(gameData, quest.id, 1)) {
                break;
            }
        }
    }

    /**
     * タイプ10の進捗更新
     * 複数のクエストを進めてstopする場合、order順にやる
     */
    public static void progressQuestType10(GameData gameData, int funcId) {
        // findByQuestType returns a fresh array, so sorting it by orders leaves the cache
        // unchanged; among quests matching funcId, the one with the lowest orders that progress
        // accepts gets the point.
        final Array<Quest> quests = findByQuestType(10);
        quests.sort(QUEST_ORDER);
        for (Quest quest : quests) {
            if (quest.id_specified == funcId) {
                if (QuestManager.progress(gameData, quest.id, 1)) {
                    break;
                }
            }
        }
    }

    /**
     * タイプ12の進捗更新
     */
    public static void progressQuestType12(GameData gameData, FunctionDeco func) {
        final Array<Quest> quests = findByQuestType(12);
        for (Quest quest : quests) {
            // Only the first enabled quest whose id_specified equals the function's id is
            // advanced.
            if (quest.id_specified == func.id) {
                if (QuestManager.progress(gameData, quest.id, 1)) {
                    break;
                }
            }
        }
    }

    /**
     * Sorts ascending by orders: a negative result puts o1 first.
     */
    private static final Comparator<Quest> QUEST_ORDER = new Comparator<Quest>() {
        @Override
        public int compare(Quest o1, Quest o2) {
            return o1.orders - o2.orders;
        }
    };

    /**
     * タイプ14の進捗更新
     */
    public static void progressQuestType14(GameData gameData, int expansionId) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(14);
        for (Quest quest : quests) {
            // Completed quests are skipped here, although progress would reject them as well.
            if (gameData.userData.questData.quest_complete.contains(quest.id)) {
                continue;
            }
            if (quest.id_specified == expansionId) {
                if (QuestManager.progress(gameData, quest.id, 1)) {
                    break;
                }
            }
        }
    }

    /**
     * タイプ19の進捗更新
     */
    public static void progressQuestType19(GameData gameData, Item item) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(19);
        for (Quest quest : quests) {
            // Stops at the first quest matching the item id whether or not progress accepted it.
            if (quest.id_specified == item.id) {
                progress(gameData, quest.id, 1);
                break;
            }
        }
    }

    /**
     * タイプ20の進捗更新
     */
    public static void progressQuestType20(GameData gameData, int exploreId) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(20);
        for (Quest quest : quests) {
            // A quest with id_specified MIN counts any exploreId, so one exploration can advance
            // both a general quest and a quest for that location.
            if (quest.id_specified == MIN || quest.id_specified == exploreId) {
                progress(gameData, quest.id, 1);
            }
        }
    }

    /**
     * タイプ21の進捗更新
     */
    public static void progressQuestType21(GameData gameData, TileData tileData) {
        // Counts are taken from the whole tile grid, so the result shows how many tiles exist, not
        // how many placements happened.
        if (isTutorial(gameData)) {
            return;
        }
        final IntIntMap countMap = new IntIntMap();
        int totalCount = 0;
        for (TileData[] tdArray : gameData.tiles) {
            for (TileData td : tdArray) {
                if (td != null) {
                    if (td.deco != null) {
                        // Only decorated tiles whose Shop entry has a nonzero sell_flag are
                        // counted, both per tile id and in total.
                        final Shop shop = ShopHolder.INSTANCE.findById(td.id);
                        if (shop.sell_flag != 0) {
                            countMap.getAndIncrement(td.id, 0, 1);
                            totalCount++;
                        }
                    }
                }
            }
        }
        // The tile passed in is counted on top of the grid scan, without the sell_flag check.
        countMap.getAndIncrement(tileData.id, 0, 1);
        totalCount++;

        final Array<Quest> quests = findByQuestType(21);
        for (Quest quest : quests) {
            // A quest with id_specified MIN checks the total, any other checks its own tile id.
            // Meeting the target adds value_specified, which the clamp in progress turns into
            // exactly the target. Example: target 3, total 3 gives count 3. A MIN quest whose
            // total is short falls through to the per-id count for id 0.
            if (quest.id_specified == MIN && totalCount >= quest.value_specified) {
                progress(gameData, quest.id, quest.value_specified);
            } else {
                final int count = countMap.get(quest.id_specified, 0);
                if (count >= quest.value_specified) {
                    progress(gameData, quest.id, quest.value_specified);
                }
            }
        }
    }

    /**
     * タイプ22の進捗更新
     */
    public static void progressQuestType22(GameData gameData, int charaId) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(22);
        for (Quest quest : quests) {
            if (quest.id_specified == charaId) {
                progress(gameData, quest.id, 1);
            }
        }
    }

    /**
     * タイプ24の進捗更新
     */
    public static void progressQuestType24(GameData gameData, TileData tileData) {
        if (isTutorial(gameData)) {
            return;
        }

        // Only acts when the new tile sits on a map cell with placement_type 1, and the scan below
        // counts only tiles on such cells; otherwise it works like type 21.
        if (MapDataHolder.INSTANCE.findByXY(tileData.x, tileData.y).placement_type != 1) {
            return;
        }
        final IntIntMap countMap = new IntIntMap();
        int totalCount = 0;
        for (TileData[] tdArray : gameData.tiles) {
            for (TileData td : tdArray) {
                if (td != null) {
                    if (td.deco != null) {
                        if (MapDataHolder.INSTANCE.findByXY(td.x, td.y).placement_type == 1) {
                            final Shop shop = ShopHolder.INSTANCE.findById(td.id);
                            if (shop.sell_flag != 0) {
                                countMap.getAndIncrement(td.id, 0, 1);
                                totalCount++;
                            }
                        }
                    }
                }
            }
        }
        countMap.getAndIncrement(tileData.id, 0, 1);
        totalCount++;

        final Array<Quest> quests = findByQuestType(24);
        for (Quest quest : quests) {
            if (quest.id_specified == MIN && totalCount >= quest.value_specified) {
                progress(gameData, quest.id, quest.value_specified);
            } else {
                final int count = countMap.get(quest.id_specified, 0);
                if (count >= quest.value_specified) {
                    progress(gameData, quest.id, quest.value_specified);
                }
            }
        }
    }

    /**
     * タイプ25の進捗更新
     */
    public static void progressQuestType25(GameData gameData, FunctionDeco func) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(25);
        for (Quest quest : quests) {
            // Stops at the first quest matching the function id whether or not it progressed.
            if (quest.id_specified == func.id) {
                progress(gameData, quest.id, 1);
                break;
            }
        }
    }

    /**
     * タイプ26の進捗更新
     */
    public static void progressQuestType26(GameData gameData) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(26);
        // Advances the first quest of this type that progress accepts.
        for (Quest quest : quests) {
            if (progress(gameData, quest.id, 1)) {
                break;
            }
        }
    }

    /**
     * タイプ27の進捗更新
     */
    public static void progressQuestType27(GameData gameData) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(27);
        for (Quest quest : quests) {
            if (progress(gameData, quest.id, 1)) {
                break;
            }
        }
    }

    /**
     * タイプ28の進捗更新
     */
    public static void progressQuestType28(GameData gameData, int shopId) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(28);
        for (Quest quest : quests) {
            // Stops at the first quest matching shopId whether or not it progressed.
            if (quest.id_specified == shopId) {
                progress(gameData, quest.id, 1);
                break;
            }
        }
    }

    /**
     * 友人数タイプ29の進捗更新
     */
    public static void progressQuestType29(GameData gameData) {
        if (isTutorial(gameData)) {
            return;
        }
        // Based on the friend list size held in sessionData. Each quest whose threshold is met
        // gets its full value_specified at once; with 4 friends, quests needing 1 and 3 complete
        // their counts and one needing 5 is untouched.
        final int friendCount = gameData.sessionData.friendList.size;
        final Array<Quest> quests = findByQuestType(29);
        for (Quest quest : quests) {
            if (friendCount >= quest.value_specified) {
                progress(gameData, quest.id, quest.value_specified);
            }
        }
    }

    /**
     * タイプ30の進捗更新
     */
    public static void progressQuestType30(GameData gameData) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(30);
        // Every enabled quest of this type gets one point; there is no early stop.
        for (Quest quest : quests) {
            progress(gameData, quest.id, 1);
        }
    }

    /**
     * タイプ31の進捗更新
     */
    public static void progressQuestType31(GameData gameData) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(31);
        for (Quest quest : quests) {
            progress(gameData, quest.id, 1);
        }
    }

    /**
     * 冒険タイプ32の進捗更新
     */
    public static void progressQuestType32(GameData gameData, int adventureId) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(32);
        for (Quest quest : quests) {
            // Every quest whose id_specified equals adventureId gets a point.
            if (quest.id_specified == adventureId) {
                progress(gameData, quest.id, 1);
            }
        }
    }

    /**
     * フォロー数タイプ34
     */
    public static void progressQuestType34(GameData gameData) {
        if (isTutorial(gameData)) {
            return;
        }
        final Array<Quest> quests = findByQuestType(34);
        for (Quest quest : quests) {
            // Same threshold rule as type 29, applied to followingCodeArray's size.
            final int followingCount = gameData.sessionData.followingCodeArray.size;
            final int requiredCount = quest.value_specified;
            if (followingCount >= requiredCount) {
                progress(gameData, quest.id, requiredCount);
            }
        }
    }

    /**
     * クエスト種類100の進捗更新
     */
    public static void progressQuestType100(GameData gameData) {
        // Like the early single-quest types, this needs at least one quest of type 100.
        Quest quest = findByQuestType(100).first();
        progress(gameData, quest.id, 1);
    }

    /**
     * クエスト種類101の進捗更新
     */
    public static void progressQuestType101(GameData gameData) {
        final Array<Quest> quests = findByQuestType(101);
        for (Quest quest : quests) {
            if (QuestManager.progress(gameData, quest.id, 1)) {
                break;
            }
        }
    }

    /**
     * クエスト種類102の進捗更新
     */
    public static void progressQuestType102(GameData gameData) {
        final Array<Quest> quests = findByQuestType(102);
        for (Quest quest : quests) {
            if (QuestManager.progress(gameData, quest.id, 1)) {
                break;
            }
        }
    }

    /**
     * クエスト種類103の進捗更新
     */
    public static void progressQuestType103(GameData gameData, int targetCreateLv) {
        // Acts only when the current create level equals targetCreateLv. The quest for that level
        // gets targetCreateLv points, which the clamp in progress caps at its target.
        final int createLv = HomeDataManager.getCreateLv(gameData, HomeConstants.CREATE_TYPE_MOOMIN_PAPA);
        if (createLv == targetCreateLv) {
            final Array<Quest> quests = findByQuestType(103);
            for (Quest quest : quests) {
                if (quest.id_specified == targetCreateLv) {
                    if (QuestManager.progress(gameData, quest.id, targetCreateLv)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * タイプ104の進捗更新
     */
    public static void progressQuestType104(GameData gameData, Home home) {
        final Array<Quest> quests = findByQuestType(104);
        for (Quest quest : quests) {
            // Matches quests to the home's tab_number and advances the first one that progress
            // accepts.
            if (quest.id_specified == home.tab_number) {
                if (QuestManager.progress(gameData, quest.id, 1)) {
                    break;
                }
            }
        }
    }

    /**
     * 背景タイプ105の進捗更新
     */
    public static void progressQuestType105(GameData gameData, HomeBg homeBg) {
        // These four background ids never count toward type 105.
        switch (homeBg.id) {
            case 100101:
            case 200101:
            case 300101:
            case 700101:
                // 対象外の背景はスキップ
                return;
        }
        final Array<Quest> quests = findByQuestType(105);
        for (Quest quest : quests) {
            if (quest.id_specified == homeBg.tab_number) {
                if (QuestManager.progress(gameData, quest.id, 1)) {
                    break;
                }
            }
        }
    }

    /**
     * アイテムタイプ106の進捗更新
     */
    public static void progressQuestType106(GameData gameData, int itemId, int add) {
        final Item item = ItemHolder.INSTANCE.findById(itemId);
        // Quests of other item types are ignored. add is passed through unchanged, so a negative
        // value lowers the count down to no less than MIN.
        if (item.item_type == Item.ItemType.MATERIAL) {
            // アイテム種別9のみが対象
            final Array<Quest> quests = findByQuestType(106);
            for (Quest quest : quests) {
                if (quest.id_specified == item.id) {
                    if (QuestManager.progress(gameData, quest.id, add)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns every quest isEnabledQuest allows, sorted ascending by orders.
     */
    public static Array<Quest> enableAllQuest(GameData gameData) {
        final Array<Quest> result = new Array<>();
        for (Quest q : getAllQuestCache()) {
            if (isEnabledQuest(gameData, q)) {
                result.add(q);
            }
        }
        result.sort(QUEST_ORDER);
        return result;
    }

    /**
     * Same as enableAllQuest, limited to quests whose quest_place equals place.
     */
    public static Array<Quest> enableQuest(GameData gameData, int place) {
        final Array<Quest> result = new Array<>();
        for (Quest q : getAllQuestCache()) {
            if (q.quest_place == place) {
                if (isEnabledQuest(gameData, q)) {
                    result.add(q);
                }
            }
        }
        result.sort(QUEST_ORDER);
        return result;
    }

    /**
     * A quest is enabled when invisible_flag is not 1, it is not complete, and either the player's
     * level has reached unlocked_lv or, failing that, a positive unlocked_quest_id names a
     * completed quest.
     */
    private static boolean isEnabledQuest(GameData gameData, Quest q) {
        boolean result = false;
        if (q.invisible_flag != 1) {
            if (!gameData.userData.questData.quest_complete.contains(q.id)) {
                if (gameData.coreData.lv >= q.unlocked_lv) {
                    result = true;
                } else if (q.unlocked_quest_id > 0) {
                    if (gameData.userData.questData.quest_complete.contains(q.unlocked_quest_id)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Does a linear scan of the cache on every call and returns a new array that callers may sort
     * or change freely.
     */
    public static Array<Quest> findByQuestType(int questType) {
        Array<Quest> quests = new Array<>();
        for (Quest quest : getAllQuestCache()) {
            if (quest.quest_type == questType) {
                quests.add(quest);
            }
        }
        return quests;
    }

    /**
     * Loaded on the first call only; definitions added to QuestHolder later are not seen.
     */
    private static Quest[] getAllQuestCache() {
        if (allCache == null) {
            allCache = QuestHolder.INSTANCE.findAll().toArray(Quest.class);
        }
        return allCache;
    }

    public static boolean isTutorial(GameData gameData) {
        // True only while tutorial_progress is strictly between 0 and 100; many progressQuestType
        // methods return early in that case.
        return gameData.coreData.tutorial_progress > 0 && gameData.coreData.tutorial_progress < 100;
    }

    public static boolean isNewQuest(GameData gameData, int questId) {
        return gameData.userData.questData.newQuest.contains(questId);
    }

    /**
     * newQuest is only added to and cleared here, and each change flags the save data.
     */
    public static void addNewQuest(GameData gameData, int questId) {
        gameData.userData.questData.newQuest.add(questId);
        gameData.sessionData.isModifySaveData = true;
    }

    public static void clearNewQuest(GameData gameData) {
        gameData.userData.questData.newQuest.clear();
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Called by checkQuestClear with the id of one quest whose count has reached its target.
     */
    public interface QuestListener {
        void questClear(int questId);
    }
}
