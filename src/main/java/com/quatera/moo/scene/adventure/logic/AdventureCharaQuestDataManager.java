/*
 * Static helpers that read and update the saved GameData for two side quests: rotating character
 * quests and the staged Nyoro island quest. The two UI checks first call refresh. Once the player
 * is past the unlock level and outside the adventure scene, refresh rolls a new character quest
 * whenever AdventureLogic.isUpdatable allows it. A roll sets the quest's character, its timing,
 * the required item and count, and a weighted reward. Each method that changes data sets
 * sessionData.isModifySaveData so the caller saves it. Nyoro progress is stored as phase and state
 * ids and converted to and from NyoroIslandQuestPhase.
 */
package com.quatera.moo.scene.adventure.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.github.zafarkhaja.semver.Version;
import com.quatera.moo.entity.AdventureCharaQuestData;
import com.quatera.moo.entity.AdventureData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.AdventureHolder;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.adventure.model.NyoroIslandRequiredItem;

import java.util.concurrent.TimeUnit;

public class AdventureCharaQuestDataManager {
    /**
     * The first character quest asks for this fixed item id and count instead of rolling them.
     */
    private static final int FIRST_UPDATE_ITEM_ID = 302;
    private static final int FIRST_UPDATE_ITEM_NUMBER = 10;

    /**
     * May roll a new character quest as a side effect. The button shows while a character quest is
     * live, or while the Nyoro quest is allowed and not yet FINISH.
     */
    public static boolean shouldShowTopButton(final GameData gameData) {
        refresh(gameData);
        AdventureCharaQuestData cqData = gameData.userData.adventure_chara_quest_data;
        if(checkCharaQuest(cqData)) {
            // キャラクエストが発生していたらトップボタンを出す
            return true;
        }

        if(!isAllowedToShowNyoroIslandQuest(gameData)) {
            return false;
        }

        NyoroIslandQuestPhase.PhaseType nyoroQuestPhase = NyoroIslandQuestPhase.PhaseType.valueOf(gameData.userData.nyoro_island_quest_data.phase_type);
        if(nyoroQuestPhase == NyoroIslandQuestPhase.PhaseType.FINISH) {
            return false;
        }
        return true;
    }

    /**
     * Stricter than shouldShowTopButton. A live character quest counts only while it is still
     * READY. A Nyoro quest counts only before it begins or while its current phase state is READY.
     */
    public static boolean shouldShowBadge(final GameData gameData) {
        refresh(gameData);
        AdventureCharaQuestData cqData = gameData.userData.adventure_chara_quest_data;
        if(cqData.state == CharaQuestState.READY.value && checkCharaQuest(cqData)) {
            // キャラクエストが発生してたらバッジを出す
            return true;
        }

        if(!isAllowedToShowNyoroIslandQuest(gameData)) {
            return false;
        }

        NyoroIslandQuestPhase.PhaseType nyoroQuestPhase = NyoroIslandQuestPhase.PhaseType.valueOf(gameData.userData.nyoro_island_quest_data.phase_type);
        if(nyoroQuestPhase == NyoroIslandQuestPhase.PhaseType.FINISH) {
            return false;
        }
        if(nyoroQuestPhase == NyoroIslandQuestPhase.PhaseType.NOT_BEGIN) {
            return true;
        }
        NyoroIslandQuestPhase.PhaseState nyoroQuestPhaseState = NyoroIslandQuestPhase.PhaseState.valueOf(gameData.userData.nyoro_island_quest_data.phase_state);
        if(nyoroQuestPhaseState == NyoroIslandQuestPhase.PhaseState.READY) {
            return true;
        }

        return false;
    }

    /**
     * No roll happens below adv2_unlock_lv or while the adventure scene is open.
     */
    private static void refresh(final GameData gameData) {
        if(SettingHolder.INSTANCE.getSetting().adv2_unlock_lv > gameData.coreData.lv) {
            return;
        }
        if(gameData.sessionData.sceneAdventure) {
            return;
        }

        AdventureCharaQuestData cqData = gameData.userData.adventure_chara_quest_data;
        if(AdventureLogic.isUpdatable(cqData)) {
            updateCharaQuestData(gameData, cqData);
        }
    }

    /**
     * A candidate must have an enabled character and be RESIDENT. If the character has an
     * adventure spot, that spot must also be cleared. With no candidates, Array.random returns
     * null and cqData is left untouched.
     */
    private static void updateCharaQuestData(final GameData gameData, AdventureCharaQuestData cqData) {
        Array<Adventure2> candidateList = new Array<>();
        for(Adventure2 adventure2 : Adventure2Holder.INSTANCE.findAll()) {
            if(CharaHolder.INSTANCE.findById(adventure2.chara_id).enable_flag == 0) {
                continue;
            }
            Adventure adventure = AdventureHolder.INSTANCE.findByCharaId(adventure2.chara_id);
            if(adventure != null) {
                AdventureData.AdventureSpotData spotData = AdventureDataManager.getSpotData(gameData, adventure);
                if(spotData.state != CharaQuestState.CLEAR.value) {
                    // あとで出現する予定(まだクリアしてない)
                    continue;
                }
            }
            if(CollectionManager.CharaStatus.RESIDENT == CollectionManager.getCharaStatus(gameData, adventure2.chara_id)) {
                candidateList.add(adventure2);
            }
        }
        Adventure2 adventure2 = candidateList.random();

        if(adventure2 != null) {
            cqData.id = adventure2.id;
            cqData.state = CharaQuestState.READY.value;
            // The new quest starts at the previously scheduled next start, so quests chain one
            // after another. A next start of 0 means none was scheduled, and the current time is
            // used instead.
            cqData.start_millis = getStartMillis(cqData.next_start_millis);
            if(cqData.first_chara_quest) {
                // 固定の商品を求める
                cqData.required_item_id = FIRST_UPDATE_ITEM_ID;
                cqData.required_item_number = FIRST_UPDATE_ITEM_NUMBER;
            } else {
                cqData.required_item_id = calcRequiredItem(gameData);
                cqData.required_item_number = calcRequiredNumber(gameData, cqData.required_item_id);
            }
            cqData.next_start_millis = getNextStartMillis(cqData.start_millis);
            cqData.end_millis = getEndMillis(cqData.start_millis, cqData.next_start_millis, cqData.required_item_id, cqData.required_item_number);
            calcReward(cqData, adventure2);

            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Restarts the clock from now but keeps the required item and count. Clearing
     * first_chara_quest here means every later roll uses calcRequiredItem and calcRequiredNumber.
     */
    public static void countStart(final GameData gameData, AdventureCharaQuestData cqData) {
        cqData.first_chara_quest = false;
        cqData.start_millis = System.currentTimeMillis();
        cqData.next_start_millis = getNextStartMillis(cqData.start_millis);
        cqData.end_millis = getEndMillis(cqData.start_millis, cqData.next_start_millis, cqData.required_item_id, cqData.required_item_number);

        gameData.sessionData.isModifySaveData = true;
    }

    private static long getStartMillis(final long nextStartMillis) {
        return nextStartMillis == 0 ? System.currentTimeMillis() : nextStartMillis;
    }

    /**
     * MathUtils.random with ints includes both ends. Example: with a min of 6 and a max of 12, a
     * roll of 8 adds 28,800,000 ms to startMillis.
     */
    private static long getNextStartMillis(final long startMillis) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int hour = MathUtils.random(setting.adv2_time_min, setting.adv2_time_max);
        return TimeUnit.HOURS.toMillis(hour) + startMillis;
    }

    private static long getEndMillis(long start_millis, long next_start_millis, int required_item_id, int required_item_number) {
        // 対象のアイテムの基準時間(アイテムごとに決まっている)にアイテムの数を掛け合わせたものが、その依頼の終了時間とする(秒を単位)
        int period = ItemHolder.INSTANCE.findById(required_item_id).adv2_time_limit * required_item_number;
        // Example: an item limit of 600 s times 10 items gives 6000 s, which is raised to a 2 h
        // minimum of 7200 s, so the end is start + 7,200,000 ms. If the next start falls 1 h after
        // start, the end is cut to that point.
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int minimumToSecond = (int)TimeUnit.HOURS.toSeconds(setting.adv2_item_time_limit_min);
        if(period < minimumToSecond) {
            period = minimumToSecond;
        }

        long endTime = start_millis + TimeUnit.SECONDS.toMillis(period);
        if(next_start_millis < endTime) {
            // 次の依頼が来てしまう場合は、そこまで期限とする
            endTime = next_start_millis;
        }

        return  endTime;
    }

    public static void updateState(final GameData gameData, AdventureCharaQuestData cqData, CharaQuestState state) {
        //巻き戻しさせない
        if(cqData.state <= state.value) {
            cqData.state = state.value;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    public static boolean checkCharaQuest(AdventureCharaQuestData cqData) {
        long now = System.currentTimeMillis();
        // Both time bounds are exclusive, so exactly at start_millis or end_millis the quest is
        // not live.
        return cqData.start_millis < now && now < cqData.end_millis && CharaQuestState.CLEAR.value != cqData.state;
    }

    public static long getLeftUntilEndTime(AdventureCharaQuestData cqData) {
        // Clamped at 0, so an expired quest reports no time left instead of a negative value.
        long left = cqData.end_millis - System.currentTimeMillis();
        if(left < 0) {
            left = 0;
        }
        return left;
    }

    /**
     * Picks by weight among the items for the player's level whose adv2_select_amount is positive,
     * and expects at least one such item. Example: weights 3, 5 and 2 give a total of 10. A roll
     * of 7 passes the first item (3 < 7, leaving 4) and stops at the second (5 ≥ 4).
     */
    private static int calcRequiredItem(GameData gameData) {
        int total = 0;
        Array<Item> itemCandidate = new Array<>();
        for(Item item : ItemHolder.INSTANCE.findByLevel(gameData.coreData.lv)) {
            if(item.adv2_select_amount > 0) {
                total += item.adv2_select_amount;
                itemCandidate.add(item);
            }
        }
        int random = MathUtils.random(1, total);
        Item requiredItem = null;
        for(Item item : itemCandidate) {
            if(item.adv2_select_amount >= random) {
                requiredItem = item;
                break;
            } else {
                random -= item.adv2_select_amount;
            }
        }
        return requiredItem.id;
    }

    /**
     * Integer division truncates. Example: a roll of 7 with a ratio of 1500 gives 7 * 1500 / 1000
     * = 10.
     */
    private static int calcRequiredNumber(GameData gameData, int itemId) {
        Item item = ItemHolder.INSTANCE.findById(itemId);
        Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);

        // adv2_cost_min〜adv2_cost_maxの乱数にレベルごとのadv2_item_ratio(千分率)を掛けたものが、アイテムの数となる
        return MathUtils.random(item.adv2_cost_min, item.adv2_cost_max) * level.adv2_item_ratio / 1000;
    }

    private static void calcReward(AdventureCharaQuestData cqData, Adventure2 adventure2) {
        // The four reward amounts act as weights. A slot with amount 0 can never be picked,
        // because the roll is always at least 1. Example: amounts 0, 4, 6 and 0 give a total of
        // 10. A roll of 5 drops to 5, then 1, and slot 3 is chosen.
        int total = adventure2.reward_item1_amount + adventure2.reward_item2_amount + adventure2.reward_item3_amount + adventure2.reward_item4_amount;
        Array<Integer> array = new Array<>();
        array.add(adventure2.reward_item1_amount);
        array.add(adventure2.reward_item2_amount);
        array.add(adventure2.reward_item3_amount);
        array.add(adventure2.reward_item4_amount);

        int random = MathUtils.random(1, total);
        // i counts from 1 so that it matches the slot numbers in the switch.
        for(int i = 1; i <= array.size; i++) {
            int amount = array.get(i-1);
            // As in calcRequiredItem, the loop stops at the first slot whose amount is at least the
            // leftover random.
            if(amount < random) {
                random -= amount;
            } else {
                switch(i) {
                    case 1:
                        cqData.reward_item_type = adventure2.reward_item1_type;
                        cqData.reward_item_id = adventure2.reward_item1_id;
                        cqData.reward_item_number = adventure2.reward_item1_number;
                        break;
                    case 2:
                        cqData.reward_item_type = adventure2.reward_item2_type;
                        cqData.reward_item_id = adventure2.reward_item2_id;
                        cqData.reward_item_number = adventure2.reward_item2_number;
                        break;
                    case 3:
                        cqData.reward_item_type = adventure2.reward_item3_type;
                        cqData.reward_item_id = adventure2.reward_item3_id;
                        cqData.reward_item_number = adventure2.reward_item3_number;
                        break;
                    case 4:
                        cqData.reward_item_type = adventure2.reward_item4_type;
                        cqData.reward_item_id = adventure2.reward_item4_id;
                        cqData.reward_item_number = adventure2.reward_item4_number;
                        break;
                }
                break;
            }
        }
    }

    public static NyoroIslandQuestPhase getCurrentNyoroIsLandQuestPhase(final GameData gameData) {
        NyoroIslandQuestPhase.PhaseType currentPhaseType = NyoroIslandQuestPhase.PhaseType.valueOf(gameData.userData.nyoro_island_quest_data.phase_type);
        NyoroIslandQuestPhase.PhaseState currentPhaseState = NyoroIslandQuestPhase.PhaseState.valueOf(gameData.userData.nyoro_island_quest_data.phase_state);
        return new NyoroIslandQuestPhase(currentPhaseType, currentPhaseState);
    }

    /**
     * Stores only the ids, which getCurrentNyoroIsLandQuestPhase turns back into a phase object.
     */
    public static void saveNyoroIslandQuestPhase(final GameData gameData, NyoroIslandQuestPhase phase) {
        gameData.userData.nyoro_island_quest_data.phase_type = phase.phaseType.phaseId;
        gameData.userData.nyoro_island_quest_data.phase_state = phase.phaseState.stateId;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Only moves a quest that has not begun to PAPA_MATERIALS1 in READY; any other phase is left
     * as it is.
     */
    public static void startNyoroNyoroIslandQuestIfReady(final GameData gameData) {
        if(gameData.userData.nyoro_island_quest_data.phase_type == NyoroIslandQuestPhase.PhaseType.NOT_BEGIN.phaseId) {
            gameData.userData.nyoro_island_quest_data.phase_type = NyoroIslandQuestPhase.PhaseType.PAPA_MATERIALS1.phaseId;
            gameData.userData.nyoro_island_quest_data.phase_state = NyoroIslandQuestPhase.PhaseState.READY.stateId;
        }
    }

    /**
     * FINISH always maps to FINISH/CLEAR, so asking again after the end is harmless. null is
     * returned only when neither the phase state nor the phase type has a successor.
     */
    public static NyoroIslandQuestPhase getNextNyoroIslandQuestPhaseOf(NyoroIslandQuestPhase phase) {
        NyoroIslandQuestPhase nextPhase;
        if(phase.phaseType == NyoroIslandQuestPhase.PhaseType.FINISH) {
            // 全クエストが終了した状態
            nextPhase = new NyoroIslandQuestPhase(NyoroIslandQuestPhase.PhaseType.FINISH, NyoroIslandQuestPhase.PhaseState.CLEAR);
        } else if(phase.phaseType == NyoroIslandQuestPhase.PhaseType.MAMA_FOODS3 && phase.phaseState == NyoroIslandQuestPhase.PhaseState.ACTIVE) {
            // 最後のクリア後は、全クエストが終了したのでFINISHに進む
            nextPhase = new NyoroIslandQuestPhase(NyoroIslandQuestPhase.PhaseType.FINISH, NyoroIslandQuestPhase.PhaseState.CLEAR);
        } else {
            NyoroIslandQuestPhase.PhaseType nextPhaseType = phase.phaseType.getNextPhaseType();
            NyoroIslandQuestPhase.PhaseState nextPhaseState = phase.phaseState.getNextPhaseState();

            if(nextPhaseState == NyoroIslandQuestPhase.PhaseState.CLEAR &&
                    nextPhaseType != null && nextPhaseType.getHelpingChara() == phase.getHelpingChara()) {
                // 同じキャラからの連続依頼の場合、完成後の確認状態は飛ばして次のクエストに移る
                nextPhase = new NyoroIslandQuestPhase(nextPhaseType, NyoroIslandQuestPhase.PhaseState.READY);
            } else if(nextPhaseState != null) {
                // 次のフェーズステートに進む
                nextPhase = new NyoroIslandQuestPhase(phase.phaseType, nextPhaseState);
            } else if(nextPhaseType != null) {
                // 次のフェーズタイプに進む
                nextPhase = new NyoroIslandQuestPhase(nextPhaseType, NyoroIslandQuestPhase.PhaseState.READY);
            } else {
                nextPhase = null;
            }
        }

        return nextPhase;
    }

    /**
     * The required count is subtracted from the warehouse without any stock check here. The reward
     * is then granted, tagged with the phase name for the API cause.
     */
    public static void payCostAndGainReward(final GameData gameData, final NyoroIslandQuestPhase phase) {
        NyoroIslandRequiredItem requiredItem = phase.getRequiredItem();

        WarehouseManager.addWarehouse(gameData, requiredItem.itemId, -requiredItem.count);

        ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "NyoroQuest:phase = " + phase.phaseType.name());
        phase.getRewardItem().receiveReward(gameData, cause);
    }

    /**
     * Sailing to the island from the farm opens only once the Nyoro quest has reached FINISH.
     */
    public static boolean canGoToNyoroIslandByShipOnFarm(final GameData gameData) {
        NyoroIslandQuestPhase currentPhase = getCurrentNyoroIsLandQuestPhase(gameData);
        return (currentPhase.phaseType == NyoroIslandQuestPhase.PhaseType.FINISH);
    }

    /**
     * Requires level 26 and a session minimum version of at least 5.0.0 under semantic-version
     * ordering. Example: "4.9.1" gives false and "5.0.0" gives true.
     */
    public static boolean isAllowedToShowNyoroIslandQuest(final GameData gameData) {
        if(gameData.coreData.lv < 26) {
            return false;
        }

        final Version unlockedVer = Version.valueOf("5.0.0");
        final Version minimumVer = Version.valueOf(gameData.sessionData.minimumVersion);

        return (minimumVer.greaterThanOrEqualTo(unlockedVer));
    }
}
