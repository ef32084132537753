/*
 * Static rules for parties: choosing the required items and their counts for a level, deriving XP
 * and shell rewards from them, drawing per-character reward items by weight, and small lookups for
 * character status and event points. calcRequiredItems gathers item pools by type from ItemHolder
 * and ExploreHolder. It draws slots from them without replacement and sizes each slot from Level
 * data. PartyManager stores that list and passes it back into the reward calculations. Draws use
 * MathUtils random numbers, so repeated calls give different results.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Dinner;
import com.quatera.moo.entity.staticdata.ExploreHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.CollectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartyLogic {

    private PartyLogic() {
    }

    /**
     * Immutable pair of an item id and how many of it the party needs.
     */
    public static class RequiredItem {
        public final int itemId;
        public final int requiredNumber;

        public RequiredItem(final int itemId, final int requiredNumber) {
            this.itemId = itemId;
            this.requiredNumber = requiredNumber;
        }
    }

    /**
     * Draws without replacement, so no item appears twice in the result. For example,
     * party_item_kind 3 gives 5 slots: one type-2 item, two dinner items, then two more from
     * whatever is left in all pools.
     */
    public static List<RequiredItem> calcRequiredItems(final Dinner setting, final int level) {
        Logger.debug(String.format("calcRequiredItems start level=%d", level));
        // 必要な食材の種類を集める
        final Set<Integer> types = new HashSet<>();
        // The set collapses repeated kinds, so each type's pool is fetched once.
        for (final int type : setting.required_food_kind) {
            types.add(type);
        }

        final Map<Integer, Array<Item>> itemDictionary = new HashMap<>(); // 各食材種類別のアイテム集合
        // 種類別のアイテムを取得する
        for (final int type : types) {
            final Array<Item> items = ItemHolder.INSTANCE.findByTypeAndLevel(type, level);
            itemDictionary.put(type, items);
            Logger.debug(String.format("type=%d,n=%d", type, items.size));
        }

        // 探索イベントから食事アイテムをとってくる (IDだけ取得して，IDからアイテムを補完)
        final Array<Integer> dinnerIds = ExploreHolder.INSTANCE.findDinnerItemIdByUnlockLevel(level);
        final Array<Item> dinnerItems = new Array<>();
        for (final int id : dinnerIds) {
            dinnerItems.add(ItemHolder.INSTANCE.findById(id));
        }
        // Key 6 holds the dinner pool; it replaces any type-6 pool collected above.
        itemDictionary.put(6, dinnerItems); // 食事アイテムを追加
        Logger.debug(String.format("type=%d,n=%d", 6, dinnerItems.size));

        // 食事アイテムが3種類以上の場合，2種類に絞る
        final Array<Item> dinnerCandidates = itemDictionary.get(6);
        final int maxDinnerRequiredKind = 2;
        // Keeps at most two dinner candidates; for example 5 found means 3 random removals. The
        // two dinner slots below then each take one, so they differ.
        while (maxDinnerRequiredKind < dinnerCandidates.size) {
            getRandomAndRemove(dinnerCandidates);
        }

        // 最終的にスロットにならぶ必要なアイテムの数
        final int nSlotSize = getSlotSize(level);
        Logger.debug(String.format("スロットサイズ=%d", nSlotSize));
        final List<RequiredItem> requiredList = new ArrayList<>(nSlotSize);

        // 必要なアイテムのロジックごとの生成

        // (1) 一旦 農産物(=2) から選択
        final Array<Item> incAgriItems = itemDictionary.get(2);
        // The draw removes the item from its pool, so it cannot be picked again in step (4).
        requiredList.add(createRequiredItemAtRandom(incAgriItems, level));

        // (2) 食事1枠を確保
        final Array<Item> incDinnerItems = itemDictionary.get(6);
        requiredList.add(createRequiredItemAtRandom(incDinnerItems, level));

        // (3) 食事2枠を確保
        final Array<Item> incDinnerItems2 = itemDictionary.get(6);
        requiredList.add(createRequiredItemAtRandom(incDinnerItems2, level));

        // (4) 残りスロットにいずれかにアイテムを追加
        // すべてを集約
        final Array<Item> allItems = new Array<>();
        for (final Map.Entry<Integer, Array<Item>> entry : itemDictionary.entrySet()) {
            allItems.addAll(entry.getValue());
        }
        // Each fill draw also removes from allItems, so the filled slots are distinct too.
        while (requiredList.size() < nSlotSize) {
            requiredList.add(createRequiredItemAtRandom(allItems, level));
        }

        Logger.debug("calcRequiredItems end");
        return requiredList;
    }

    /**
     * Two slots beyond the level's party_item_kind; for example 3 gives 5.
     */
    private static int getSlotSize(final int level) {
        final Level l = LevelHolder.INSTANCE.findById(level);
        return l.party_item_kind + 2;
    }

    /** ランダムで1つのアイテムを指定リストから削除し，必要アイテムとして返す */
    private static RequiredItem createRequiredItemAtRandom(final Array<Item> items, final int level) {
        // Mutates the pool passed in, which is what keeps later draws from repeating this item.
        final Item ret = getRandomAndRemove(items);
        final int n = calcRequireNumber(level, ret.id);
        return new RequiredItem(ret.id, n);
    }

    /** 必要個数を算出して返す */
    private static int calcRequireNumber(final int level, final int itemId) {
        final Item item = ItemHolder.INSTANCE.findById(itemId);
        final int number;
        // Dinner items get a fixed per-level count; every other type gets a random, ratio-scaled
        // count.
        switch (item.item_type) {
            case Item.ItemType.DINNER:
                number = calcRequiredNumberForDinner(level);
                break;
            default:
                number = calcRequiredNumberDefault(level, item);
                break;
        }
        return number;
    }

    /** ディナー以外 */
    private static int calcRequiredNumberDefault(final int level, final Item item) {
        final Level l = LevelHolder.INSTANCE.findById(level);
        // Draws a count in the inclusive range party_range_min..party_range_max, multiplies it by
        // item_ratio / 100, then clamps the result to 2..99. For example, a draw of 7 with ratio
        // 100 gives 7, and any product below 2 becomes 2.
        return MathUtils.clamp(MathUtils.random(l.party_range_min, l.party_range_max) * (item.item_ratio / 100), 2, 99);
    }

    /** ディナーの場合 */
    private static int calcRequiredNumberForDinner(final int level) {
        final Level l = LevelHolder.INSTANCE.findById(level);
        // No randomness here: every dinner slot at a level asks for the same number.
        return l.number_of_required_party_item;
    }

    /** ランダムで1つのアイテムを取得して，指定リストから削除して返す */
    private static Item getRandomAndRemove(final Array<Item> items) {
        // Uniform pick; the identity-based removal takes out that one entry.
        final Item ret = items.random();
        items.removeValue(ret, true);
        return ret;
    }

    /**
     * XP and shell rewards are currently the same sum from calcBaseValue.
     */
    public static int calcRewardXp(final List<RequiredItem> requiredItems) {
        return calcBaseValue(requiredItems);
    }

    public static int calcRewardShell(final List<RequiredItem> requiredItems) {
        return calcBaseValue(requiredItems);
    }

    /**
     * Sums base_value times required count over non-dinner items, so dinner slots add nothing. Ids
     * with no item are skipped. For example, items worth 10 at 5 and 4 at 3 give 62.
     */
    private static int calcBaseValue(final List<RequiredItem> requiredItems) {
        int result = 0;
        for (final RequiredItem p : requiredItems) {
            final Item item = ItemHolder.INSTANCE.findById(p.itemId);
            if (item != null && item.item_type != Item.ItemType.DINNER) {
                result += item.base_value * p.requiredNumber;
            }
        }
        return result;
    }

    /**
     * Character ids excluded from visitor checks and from reward-item draws.
     */
    private static final int[] BASE_CHARACTERS = {
            1, 2, 3
    };

    public static boolean isBaseChara(final Chara chara) {
        boolean ret = false;
        for (final int id : BASE_CHARACTERS) {
            if (chara.id == id) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Stops at the first non-base character whose status is at least VISITOR and logs its name.
     */
    public static boolean existsMoreVisitor(final GameData gameData) {
        for (final Chara chara : CharaHolder.INSTANCE.findAll()) {
            if (!isBaseChara(chara)) {
                if (isMoreVisitor(gameData, chara)) {
                    Logger.debug(chara.name_ja);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isMoreVisitor(final GameData gameData, final Chara chara) {
        final CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(gameData, chara.id);
        // Relies on the enum's declaration order: any status declared at or after VISITOR counts.
        return status.compareTo(CollectionManager.CharaStatus.VISITOR) >= 0;
    }

    public static int calcRewardCharaProgress(final GameData gameData, final Chara chara) {
        int ret = 0;
        final CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(gameData, chara.id);
        // Only VISITOR characters gain hearts, an inclusive random amount between add_heart2_min
        // and add_heart2_max; every other status yields 0.
        switch (status) {
            case VISITOR:
                ret = MathUtils.random(chara.add_heart2_min, chara.add_heart2_max);
                break;
        }
        return ret;
    }

    /**
     * Fixed list used while the party tutorial is at its start: two items needing 5 each and two
     * needing 1 each.
     */
    public static List<RequiredItem> getTutorialItems() {
        final List<RequiredItem> result = new ArrayList<>();
        result.add(new RequiredItem(201, 5));
        result.add(new RequiredItem(202, 5));
        result.add(new RequiredItem(10011, 1));
        result.add(new RequiredItem(10012, 1));
        return result;
    }

    /**
     * Maps each non-base, non-FRIEND character id to a drawn item id, leaving out draws whose id
     * has no item, including the 0 returned when all weights are zero.
     */
    public static Map<Integer, Integer> calcRewardItem(final GameData gameData) {
        final Map<Integer, Integer> ret = new HashMap<>();
        for (final Chara chara : CharaHolder.INSTANCE.findAll()) {
            if (!isBaseChara(chara)) {
                final CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(gameData, chara.id);
                if (status != CollectionManager.CharaStatus.FRIEND) {
                    final int itemId = calcRewardItemForChara(chara);
                    final Item item = ItemHolder.INSTANCE.findById(itemId);
                    if (item != null) {
                        ret.put(chara.id, itemId);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Weighted pick over three amounts, with index drawn from 0 to total inclusive. Each positive
     * weight either absorbs the index (weight >= index) or subtracts from it, and zero weights are
     * skipped. For example, weights 3, 0, 5 give total 8: index 0..3 picks item 1, and index 4
     * becomes 1 after subtracting 3, which item 3 absorbs. All-zero weights return 0.
     */
    public static int calcRewardItemForChara(final Chara chara) {
        final Array<Integer> pcArray = new Array<Integer>();
        pcArray.add(chara.create_item1_amount);
        pcArray.add(chara.create_item2_amount);
        pcArray.add(chara.create_item3_amount);
        int totalProbability = 0;
        for (final int p : pcArray) {
            totalProbability += p;
        }
        int index = MathUtils.random(0, totalProbability);

        int ret = 0;
        for (int i = 1; i <= pcArray.size; i++) {
            final int p = pcArray.get(i - 1);
            if (p > 0) {
                if (p >= index) {
                    switch (i) {
                        case 1:
                            ret = chara.create_item1_id;
                            break;
                        case 2:
                            ret = chara.create_item2_id;
                            break;
                        case 3:
                            ret = chara.create_item3_id;
                            break;
                    }
                    break;
                } else {
                    index -= p;
                }
            }
        }
        return ret;
    }

    public enum EventState {
        NONE,
        SHELL_UP_EVENT,
        RANKING_EVENT
    }

    /**
     * During either event, 1, 2 or 3 characters give 20, 30 or 50 points; any other count, or
     * NONE, gives 0.
     */
    public static int getEventPoint(final EventState eventState, final int charaCount) {
        int ret = 0;
        switch (eventState) {
            case SHELL_UP_EVENT:
            case RANKING_EVENT:
                switch (charaCount) {
                    case 1:
                        ret = 20;
                        break;
                    case 2:
                        ret = 30;
                        break;
                    case 3:
                        ret = 50;
                        break;
                }
        }
        return ret;
    }
}
