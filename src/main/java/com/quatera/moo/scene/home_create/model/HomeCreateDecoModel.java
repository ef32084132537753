/*
 * Runs one decoration-making slot. A weighted lottery picks a rarity and then a decoration for the
 * slot's creator, the requested materials are taken from the warehouse, and on completion the
 * result goes into storage and progress counters advance. The instance wraps a
 * HomeCreateCategoryModel whose data object is both read (status, total_count, last_deco_id, rare)
 * and written by the lottery, and each change is also passed to HomeCreateDataManager. deploy
 * needs a decoration already chosen by the constructor or by startCreate. The static helpers share
 * one cumulative-weight draw, and the nested RareAmount table gives rarity-based completion times,
 * companion characters and notification weights.
 */
package com.quatera.moo.scene.home_create.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.CreateLv;
import com.quatera.moo.entity.staticdata.CreateLvHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_storage.model.HomeBgDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeCreateDecoModel {

    private GameData gameData;
    public HomeCreateCategoryModel categoryModel;
    /**
     * The decoration this slot is making or has made. It stays null until the constructor resolves
     * a stored id or startCreate draws or picks one, and it must be set before deploy, whose
     * addStorage step reads its deco_type and deco_id.
     */
    public CreateDeco createDeco;

    public HomeCreateDecoModel(GameData gameData, HomeCreateCategoryModel categoryModel) {
        this.gameData = gameData;
        this.categoryModel = categoryModel;
        // The stored create_deco_id is only resolved when the status is at or past the MAKING or
        // COMPLETE value, or for a type-2 creator; in every other case createDeco stays null until
        // startCreate.
        if (HomeCreateCategoryModel.HomeCreateCategoryStatus.MAKING.value <= categoryModel.data.status
                || HomeCreateCategoryModel.HomeCreateCategoryStatus.COMPLETE.value <= categoryModel.data.status
                || categoryModel.createType.type == 2) {
            this.createDeco = CreateDecoHolder.INSTANCE.findById(categoryModel.data.create_deco_id);
        }
    }

    /**
     * Chooses the decoration, removes the requested materials, awards ranking points and moves the
     * category to MAKING. Tutorial counts get a fixed pick, a type-1 creator draws by lottery, and
     * any other type keeps the decoration resolved in the constructor.
     */
    public void startCreate() {
        if (isTutorial()) {
            this.createDeco = tutorial();
        } else if (categoryModel.createType.type == 1) {
            // The creation level comes from the slot's total_count, so the candidate pool grows as
            // more decorations are made in this slot.
            int createLv = HomeCreateCategoryModel.getCreateLv(categoryModel.createType, categoryModel.data.total_count);
            List<Integer> bonusDecoList = HomeCreateDataManager.getBonusDecoList(gameData);
            // The static createDeco writes create_deco_id, rare and complete_millis straight into
            // categoryModel.data, and last_deco_id is passed so the same decoration is not drawn
            // twice in a row.
            this.createDeco = createDeco(categoryModel.data,
                    categoryModel.createType,
                    createLv,
                    Calendar.getInstance().get(Calendar.DAY_OF_WEEK),
                    bonusDecoList,
                    categoryModel.data.last_deco_id,
                    HomeCreateCategoryModel.checkTutorialFinish(gameData));
            // When no decoration can be drawn at any rarity, it returns before anything is
            // deducted, no ranking points are added and the status stays unchanged.
            if (this.createDeco == null) {
                return;
            }

            // These three values are the ones createDeco has just written into categoryModel.data;
            // they are passed on here so the manager records the same values.
            HomeCreateDataManager.updateDeco(gameData, categoryModel.createType, categoryModel.data.create_deco_id);
            HomeCreateDataManager.updateRare(gameData, categoryModel.createType, categoryModel.data.rare);
            HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, categoryModel.data.complete_millis);
        }

        // This runs for every branch, tutorial included, and each requested item's toRequired
        // amount is removed by passing it as a negative count.
        for (HomeCreateItemModel itemModel : categoryModel.request) {
            WarehouseManager.addWarehouse(gameData, itemModel.itemId, -itemModel.toRequired);
        }

        // ランキング加算とマイルストーン
        final long now = System.currentTimeMillis();
        // One point amount is used for both the ranking total and the EVENT_POINT milestone, and
        // both calls share the same timestamp.
        final int points = HomeCreateDataManager.getEarnableRankingEventPointAtTime();
        RankingEventManager.addRankingPoint(gameData, now, points);
        RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, points, new Runnable() {
            @Override
            public void run() {
            }
        });

        // The status changes only after the choice, the deductions and the points have all gone
        // through.
        categoryModel.toStatusMaking();
    }

    /**
     * Sets the completion time to the current moment. It charges nothing; payNextPrice handles the
     * ruby cost separately.
     */
    public void makeNow() {
        HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, System.currentTimeMillis());
    }

    /**
     * Finishes a creation. It advances the award, creation level and quests, then resets or closes
     * the slot depending on the creator type, and finally puts one copy of createDeco into
     * storage, which needs createDeco to be set.
     */
    public void deploy() {
        // The award lookup is keyed by type 17 and the creator's id. When no such award exists,
        // this step is skipped.
        Award award = AwardHolder.INSTANCE.findByType(17, categoryModel.createType.id);
        if (award != null) {
            CollectionManager.incrementAwardProgress(gameData, award.id);
        }

        // This runs before the new level is computed below, so that level reflects whatever
        // updateCreateLv changes in the category data.
        updateCreateLv();

        if (HomeConstants.CREATE_TYPE_SNORKMAIDEN == categoryModel.createType.id) {
            QuestManager.progressQuestType102(gameData);
        } else {
            QuestManager.progressQuestType101(gameData);
        }

        // Quest type 103 gets the level as it stands after updateCreateLv, not the level the
        // decoration was drawn at.
        int createLvNew = HomeCreateCategoryModel.getCreateLv(categoryModel.createType, categoryModel.data.total_count);
        QuestManager.progressQuestType103(gameData, createLvNew);

        if (categoryModel.createType.type == 2) {
            // 1回製作の場合、アップデートする
            categoryModel.toStatusReceived();
            // A one-time creator is locked again and stamped with the current time once its
            // decoration has been received.
            HomeCreateDataManager.updateUnlocked(gameData, categoryModel.createType, false);
            HomeCreateDataManager.updateLastCreateDecoMillisWeekday(gameData, categoryModel.createType, System.currentTimeMillis());
        } else if (categoryModel.createType.type == 1) {
            // 毎日製作の場合は、依頼アイテムを初期値に戻す
            IntIntMap map = new IntIntMap(4);
            // The four request slots are refilled from the creator's table. IntIntMap.put
            // overwrites, so if two slots name the same item id, only the later slot's count is
            // kept.
            map.put(categoryModel.createType.item1_id, categoryModel.createType.item1_number);
            map.put(categoryModel.createType.item2_id, categoryModel.createType.item2_number);
            map.put(categoryModel.createType.item3_id, categoryModel.createType.item3_number);
            map.put(categoryModel.createType.item4_id, categoryModel.createType.item4_number);

            HomeCreateDataManager.updateRequestItem(gameData, categoryModel.createType, map);
            categoryModel.toStatusReady();
        }

        // ホームストレージに作ったデコを追加
        addStorage();
    }

    /**
     * Draws a rarity and then a decoration, stepping the rarity down whenever a rarity has no
     * usable candidate. On success it writes id, final rarity and completion time into resultData;
     * it returns null and leaves resultData untouched if it reaches rarity 0 empty-handed.
     */
    static CreateDeco createDeco(
            HomeCreateData.HomeCreateCategoryData resultData,
            CreateType createType,
            int createLv,
            int bonusWeek,
            List<Integer> bonusDecoList,
            int last_create_deco_id,
            boolean finishTutorial
    ) {
        int rare = lotteryRare(createType.id, createLv);
        final int firstRare = rare;
        CreateDeco createDeco = null;
        // A non-null but rejected draw is cleared and retried at the same rarity, while a null
        // draw lowers the rarity. For example, a first rarity of 3 with nothing usable tries 2,
        // then 1, then 0, and then stops.
        while (createDeco == null) {
            createDeco = lotteryDeco(createType.id, rare, createLv, bonusWeek, bonusDecoList);
            // This check comes after the draw. At rarity 0 the candidate list is always empty,
            // because findByRareAndCreateLv skips rarity 0, so the loop ends with createDeco null.
            if (rare <= 0) {
                break;
            }
            if (createDeco != null) {
                boolean next = false;
                // Until the tutorial is finished, home decorations on tab 5 are rejected and drawn
                // again.
                if (1 == createDeco.deco_type && !finishTutorial) {
                    Home home = HomeHolder.INSTANCE.findById(createDeco.deco_id);
                    if (5 == home.tab_number) {
                        Logger.debug("内装デコ制作 ママ1回目までは作れないため、再抽選 createDecoId=" + createDeco.id);
                        next = true;
                    }
                }

                if (createDeco.id == last_create_deco_id) {
                    Logger.debug("内装デコ制作 前回と同じため、再抽選 createType_Id=" + createType.id + "createDeco_Id=" + createDeco.id);
                    // Clearing the previous id means a repeat of the last decoration is rejected
                    // at most once; a second identical draw is accepted.
                    last_create_deco_id = -1;
                    next = true;
                }
                if (next) {
                    createDeco = null;
                    Logger.debug("内装デコ制作 再抽選する");
                }
            } else {
                Logger.debug("内装デコ制作 レア度=" + rare + " で抽選できるデコデータなし");
                // lotteryDeco also returns null when its pick fails checkCreate, so an invalid
                // table entry lowers the rarity instead of causing another draw at the same
                // rarity.
                rare--;
            }
        }
        if (createDeco == null) {
            Logger.debug("内装デコ制作 該当データがない createType_Id=" + createType.id + "rare=" + rare + "/最初の抽選：" + firstRare);
            return null;
        }
        // createDeco is not null here, because the case where nothing was found returned above.
        resultData.create_deco_id = createDeco.id;
        // The stored rarity is the one that actually produced a decoration and can be lower than
        // firstRare.
        resultData.rare = rare;
        resultData.complete_millis = getCompleteTime(createType, rare);
        return createDeco;
    }

    /**
     * 排出レアリティを抽選します
     */
    static int lotteryRare(int table_id, int create_lv) {
        // Needs a CreateLv row for this creator and level. The five rarity weights feed a
        // cumulative draw that returns rarity 1 to 5, or 0 if every weight is zero.
        CreateLv createLv = CreateLvHolder.INSTANCE.findByTableIdAndCreateLv(table_id, create_lv);
        int totalRatio = 0;
        int result = 0;
        IntArray rareRatio = new IntArray(5);
        rareRatio.add(createLv.rare1_amount);
        rareRatio.add(createLv.rare2_amount);
        rareRatio.add(createLv.rare3_amount);
        rareRatio.add(createLv.rare4_amount);
        rareRatio.add(createLv.rare5_amount);
        for (int i = 0; i < rareRatio.size; i++) {
            totalRatio += rareRatio.get(i);
        }
        // MathUtils.random(int, int) includes both ends, so rand can equal totalRatio. With
        // weights 50,30,20,0,0, a rand of 60 passes 50 (leaving 10) and picks rarity 2, and a rand
        // of 100 reaches rarity 3 with exactly 20 left.
        int rand = MathUtils.random(0, totalRatio);
        for (int i = 1; i <= rareRatio.size; i++) {
            final int ratio = rareRatio.get(i - 1);
            // Zero weights are skipped so they can never win, even when rand is 0.
            if (ratio <= 0) {
                continue;
            }
            if (ratio >= rand) {
                result = i;
                break;
            }
            rand -= ratio;
        }
        return result;
    }

    /**
     * レア度から内装デコを抽選します
     */
    static CreateDeco lotteryDeco(int createTypeId, int rare, int createLv, int bonusWeek, List<Integer> bonusDecoList) {
        // Candidates have the requested rarity and a required level no higher than createLv. Each
        // candidate's weight is its table amount for this creator plus, where it applies, a
        // weekday bonus; the draw works the same way as in lotteryRare.
        Array<CreateDeco> decoList = findByRareAndCreateLv(rare, createLv);
        CreateDeco result = null;
        int addRatioWeek = 0;

        int totalRatio = 0;
        // addRatioWeek stays 0 when the creator has no bonus weekday, and checkBonusWeek can then
        // never match, so no bonus is added.
        HomeCreateCategoryModel.BonusWeek bonusWeekObj = HomeCreateCategoryModel.BonusWeek.getByCreateType(createTypeId);
        if (bonusWeekObj != null) {
            addRatioWeek = bonusWeekObj.week;
        }

        for (CreateDeco createDeco : decoList) {
            int tbAmount = getTbAmountByCreateTypeId(createTypeId, createDeco);
            // The bonus applies only to decorations in bonusDecoList, and only when today's
            // weekday is this creator's bonus weekday.
            if (checkBonusWeek(bonusWeek, addRatioWeek) && bonusDecoList.contains(createDeco.id)) {
                tbAmount += getAddRatioByWeek(createDeco, addRatioWeek);
            }
            totalRatio += tbAmount;
        }
        // The weights are computed again in the loop below with exactly the same rules. Both loops
        // must stay in step, or the running total and the cumulative walk will disagree.
        int rand = MathUtils.random(0, totalRatio);
        for (int i = 1; i <= decoList.size; i++) {
            CreateDeco createDeco = decoList.get(i - 1);
            int tbAmount = getTbAmountByCreateTypeId(createTypeId, createDeco);
            if (checkBonusWeek(bonusWeek, addRatioWeek) && bonusDecoList.contains(createDeco.id)) {
                tbAmount += getAddRatioByWeek(createDeco, addRatioWeek);
            }
            if (tbAmount <= 0) {
                continue;
            }
            // Once rand has been reduced past all earlier weights, the first entry whose weight
            // covers the remainder wins; list order (homes first, then backgrounds) decides ties
            // at the boundaries.
            if (tbAmount >= rand) {
                result = createDeco;
                break;
            }
            rand -= tbAmount;
        }

        // A winner that fails checkCreate is turned into null, which the caller reads as no
        // candidate at this rarity.
        if (result != null) {
            boolean isCan = checkCreate(result);
            if (!isCan) {
                Logger.debug(result.deco_id + "(" + result.deco_type + ") can not create.");
                result = null;
            }
        }
        return result;
    }

    /**
     * True only when the given weekday has a BonusWeek entry and equals the creator's bonus
     * weekday.
     */
    static boolean checkBonusWeek(int bonusWeek, int addRatioWeek) {
        return null != HomeCreateCategoryModel.BonusWeek.getByWeek(bonusWeek) && bonusWeek == addRatioWeek;
    }

    /**
     * Despite the parameter name, callers pass the creation level, which is compared against each
     * entry's required_chara_lv. Rarity 0 always yields an empty list.
     */
    public static Array<CreateDeco> findByRareAndCreateLv(int rare, int required_chara_lv) {
        Array<Home> homes = new Array<>();
        for (Home home : HomeHolder.INSTANCE.findAll()) {
            // Entries with rarity 0 are never candidates, whatever rarity is asked for.
            if (home.rarity == rare && home.rarity != 0) {
                homes.add(home);
            }
        }

        Array<HomeBg> homeBgs = new Array<>();
        for (HomeBg homeBg : HomeBgHolder.INSTANCE.findAll()) {
            if (homeBg.rarity == rare && homeBg.rarity != 0) {
                homeBgs.add(homeBg);
            }
        }

        Array<CreateDeco> list = new Array<>();
        for (Home home : homes) {
            // Deco type 1 is looked up by Home id and type 2 by HomeBg id; entries with no
            // matching CreateDeco row are dropped.
            CreateDeco createDeco = CreateDecoHolder.INSTANCE.findByDeco(1, home.id);
            if (createDeco != null
                    && createDeco.required_chara_lv <= required_chara_lv) {
                list.add(createDeco);
            }
        }
        for (HomeBg homeBg : homeBgs) {
            CreateDeco createDeco = CreateDecoHolder.INSTANCE.findByDeco(2, homeBg.id);
            if (createDeco != null
                    && createDeco.required_chara_lv <= required_chara_lv) {
                list.add(createDeco);
            }
        }
        return list;
    }

    /**
     * True only for a type-1 entry whose Home exists and maps to a HomeDecoType, or a type-2 entry
     * whose HomeBg exists and maps to a HomeBgDecoType; any other deco_type is rejected.
     */
    static boolean checkCreate(CreateDeco createDeco) {
        boolean isCan = true;
        boolean isError = false;
        if (createDeco.deco_type == 1) {
            Home home = HomeHolder.INSTANCE.findById(createDeco.deco_id);
            if (home == null) {
                isError = true;
            } else {
                HomeDecoModel.HomeDecoType type = HomeDecoModel.HomeDecoType.valueOf(home);
                if (type == null) {
                    isError = true;
                }
            }
        } else if (createDeco.deco_type == 2) {
            HomeBg homeBg = HomeBgHolder.INSTANCE.findById(createDeco.deco_id);
            if (homeBg == null) {
                isError = true;
            } else {
                HomeBgDecoModel.HomeBgDecoType type = HomeBgDecoModel.HomeBgDecoType.valueOf(homeBg);
                if (type == null) {
                    isError = true;
                }
            }
        } else {
            isError = true;
        }
        if (isError) {
            isCan = false;
        }
        return isCan;
    }

    /**
     * Uses java.util.Calendar weekday constants, SUNDAY (1) to SATURDAY (7). Any other value, such
     * as 0 when the creator has no bonus weekday, gives no bonus.
     */
    static int getAddRatioByWeek(CreateDeco createDeco, int addRatioWeek) {
        int addRatio = 0;
        switch (addRatioWeek) {
            case Calendar.SUNDAY:
                addRatio = createDeco.sun_add_ratio;
                break;
            case Calendar.MONDAY:
                addRatio = createDeco.mon_add_ratio;
                break;
            case Calendar.TUESDAY:
                addRatio = createDeco.tue_add_ratio;
                break;
            case Calendar.WEDNESDAY:
                addRatio = createDeco.wed_add_ratio;
                break;
            case Calendar.THURSDAY:
                addRatio = createDeco.thu_add_ratio;
                break;
            case Calendar.FRIDAY:
                addRatio = createDeco.fri_add_ratio;
                break;
            case Calendar.SATURDAY:
                addRatio = createDeco.sat_add_ratio;
                break;
        }
        return addRatio;
    }

    /**
     * Each creator id from 1 to 6 reads its own weight column. Any other id gets 0, so none of its
     * decorations can ever be drawn.
     */
    static int getTbAmountByCreateTypeId(int createTypeId, CreateDeco createDeco) {
        int tbAmount = 0;
        switch (createTypeId) {
            case 1:
                tbAmount = createDeco.tb1_amount;
                break;
            case 2:
                tbAmount = createDeco.tb2_amount;
                break;
            case 3:
                tbAmount = createDeco.tb3_amount;
                break;
            case 4:
                tbAmount = createDeco.tb4_amount;
                break;
            case 5:
                tbAmount = createDeco.tb5_amount;
                break;
            case 6:
                tbAmount = createDeco.tb6_amount;
                break;
        }
        return tbAmount;
    }

    /**
     * True when the decoration has no positive weight for this creator, meaning the lottery can
     * never pick it.
     */
    static boolean isZeroTbAmount(CreateType createType, CreateDeco createDeco) {
        final int tbAmount = getTbAmountByCreateTypeId(createType.id, createDeco);
        return tbAmount <= 0;
    }

    /**
     * 完成時間テーブルIDを選択し、時間(millis)を返します
     */
    private static long getCompleteTime(CreateType createType, int rare) {
        // Needs rare to be 1 to 5, because RareAmount.valueOf returns null for anything else. The
        // rarity decides an inclusive range of time-table indices, and one index is picked
        // uniformly; rarity 4, for example, picks one of tables 3 to 7.
        IntArray timeTable = new IntArray(6);
        RareAmount rareAmount = RareAmount.valueOf(rare);
        for (int i = rareAmount.timeTableStart; i <= rareAmount.timeTableEnd; i++) {
            timeTable.add(i);
        }
        long secCreateTime = 0;
        switch (timeTable.random()) {
            case 1:
                secCreateTime = createType.time_table1;
                break;
            case 2:
                secCreateTime = createType.time_table2;
                break;
            case 3:
                secCreateTime = createType.time_table3;
                break;
            case 4:
                secCreateTime = createType.time_table4;
                break;
            case 5:
                secCreateTime = createType.time_table5;
                break;
            case 6:
                secCreateTime = createType.time_table6;
                break;
            case 7:
                secCreateTime = createType.time_table7;
                break;
        }
        // The table values are seconds. They are converted to milliseconds and added to the
        // current time, giving an absolute completion timestamp.
        return System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(secCreateTime);
    }

    private void updateCreateLv() {
        categoryModel.updateCreateLv();
    }

    /**
     * Adds one copy to home storage for type 1 or background storage for type 2; any other type
     * adds nothing.
     */
    public void addStorage() {
        if (createDeco.deco_type == 1) {
            HomeDataManager.HomeDecoStrage.addStorage(gameData, createDeco.deco_id, 1);
        } else if (createDeco.deco_type == 2) {
            HomeDataManager.HomeBgStrage.addStorage(gameData, createDeco.deco_id, 1);
        }
    }

    /**
     * Marks a home decoration as new only when it is not already marked and the player owns none.
     * Because of the ownership check, it only marks something when called before the copy is added
     * to storage.
     */
    public boolean addNewHomeDeco(GameData gameData, int home_id) {
        boolean result = false;
        if (!gameData.homeData.new_home_deco.contains(home_id)) {
            if (HomeDataManager.HomeDecoStrage.getAllCount(gameData, home_id) <= 0) {
                gameData.homeData.new_home_deco.add(home_id);
                result = true;
            }
        }
        return result;
    }

    /**
     * The background counterpart of addNewHomeDeco, with the same rule: not already marked and a
     * count of zero.
     */
    public boolean addNewHomeBgDeco(GameData gameData, int homeBg_id) {
        boolean result = false;
        if (!gameData.homeData.new_home_bg_deco.contains(homeBg_id)) {
            if (HomeDataManager.HomeBgStrage.getAllCount(gameData, homeBg_id) <= 0) {
                gameData.homeData.new_home_bg_deco.add(homeBg_id);
                result = true;
            }
        }
        return result;
    }
    /**
     * Spends the ruby cost and adds the items, then sets the save flag so the change is persisted.
     * The cause text records the item id and count for the ruby change.
     */
    public void buyMaterialItem(int itemId, int count, int cost) {
        ApiCause cause = new ApiCause(ApiCause.CauseType.HOME_CREATE, String.format("itemId=%d, count=%d", itemId, count));
        UserDataManager.addRuby(gameData, -cost, cause);
        WarehouseManager.addWarehouse(gameData, itemId, count);

        // セーブフラグを立てる
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Cost grows linearly with count: an item priced at 30 ruby costs 90 for a count of 3. Needs
     * the item to exist.
     */
    public int getBuyMaterialItemCost(int itemId, int count) {
        Item item = ItemHolder.INSTANCE.findById(itemId);
        return item.expansion_ruby * count;
    }

    /**
     * 次のデコ作成時間短縮をします
     */
    public void payNextPrice(int cost) {
        // Only the ruby is spent here. The completion time itself is moved by makeNow.
        ApiCause cause = new ApiCause(ApiCause.CauseType.HOME_CREATE, "Shortening make home deco of waiting time");
        UserDataManager.addRuby(gameData, -cost, cause);

        // セーブフラグを立てる
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 作成レベルで作れるデコのうち、未入手の数を返します
     */
    public int lestDecoCount(int createLv) {
        // Counts decorations this creator can give at the given level that the player does not own
        // yet. It gathers the regular pool, the bonus-weekday pool and the tutorial decorations
        // into two id lists without duplicates, then subtracts the owned ones.
        Array<Integer> home_array = new Array<>();
        Array<Integer> home_bg_array = new Array<>();

        // 既存
        for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
            if (createLv >= createDeco.required_chara_lv) {
                // Decorations with zero weight for this creator are left out of the regular pool.
                if (getTbAmountByCreateTypeId(categoryModel.createType.id, createDeco) > 0) {
                    if (1 == createDeco.deco_type) {
                        home_array.add(createDeco.deco_id);
                    } else if (2 == createDeco.deco_type) {
                        home_bg_array.add(createDeco.deco_id);
                    }
                }
            }
        }

        // 内装デコ追加。レベルで弾く
        HomeCreateCategoryModel.BonusWeek bonusWeek = HomeCreateCategoryModel.BonusWeek.getByCreateType(categoryModel.createType.id);
        // Bonus decorations are added only if they meet the level rule, even when their regular
        // weight is zero.
        if (bonusWeek != null) {
            int week = bonusWeek.week;
            Array<CreateDeco> bonus = categoryModel.getBonusDecoList(week);
            for (CreateDeco createDeco : bonus) {
                if (createLv >= createDeco.required_chara_lv) {
                    if (1 == createDeco.deco_type) {
                        // Passing false makes contains compare with equals, which boxed Integer
                        // ids need.
                        if (!home_array.contains(createDeco.deco_id, false)) {
                            home_array.add(createDeco.deco_id);
                        }
                    } else if (2 == createDeco.deco_type) {
                        if (!home_bg_array.contains(createDeco.deco_id, false)) {
                            home_bg_array.add(createDeco.deco_id);
                        }
                    }
                }
            }
        }

        // The tutorial decorations are always counted for their creators, because tutorial() hands
        // them out outside the lottery.
        if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {
            if (!home_array.contains(HomeConstants.TUTORIAL_DECO_ID_HOME, false)) {
                home_array.add(HomeConstants.TUTORIAL_DECO_ID_HOME);
            }

            if (!home_bg_array.contains(HomeConstants.TUTORIAL_DECO_ID_HOME_BG, false)) {
                home_bg_array.add(HomeConstants.TUTORIAL_DECO_ID_HOME_BG);
            }
        }
        if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
            if (!home_array.contains(HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET, false)) {
                home_array.add(HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET);
            }
        }

        int count = 0;
        for (Integer decoId : home_array) {
            int allCount = HomeDataManager.HomeDecoStrage.getAllCount(gameData, decoId);
            if (allCount > 0) {
                count++;
            }
        }
        for (Integer decoId : home_bg_array) {
            int allCount = HomeDataManager.HomeBgStrage.getAllCount(gameData, decoId);
            if (allCount > 0) {
                count++;
            }
        }

        // Total distinct ids minus owned ones: for example, 10 home ids and 4 background ids with
        // 6 owned gives 8.
        return home_array.size + home_bg_array.size - count;
    }

    /**
     * True when the player owns no copy yet. Unknown deco types always count as not first.
     */
    public static boolean isFirstGetDeco(GameData gameData, CreateDeco createDeco) {
        boolean result = true;
        if (createDeco.deco_type == 1) {
            final int allCount = HomeDataManager.HomeDecoStrage.getAllCount(gameData, createDeco.deco_id);
            if (allCount > 0 ){
                result = false;
            }
        } else if (createDeco.deco_type == 2) {
            final int allCount = HomeDataManager.HomeBgStrage.getAllCount(gameData, createDeco.deco_id);
            if (allCount > 0 ){
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }


    public TogetherChara[] togetherChara(CreateType createType) {
        int amount = 0;
        MathUtils.random(0, 100);
        // Chooses how many characters join the completion scene, 0, 2 or 4, by a draw weighted
        // with the slot's rarity row. Needs the rarity to be 1 to 5.
        RareAmount ta = RareAmount.valueOf(categoryModel.data.rare);
        Array<Integer> array = new Array<>();
        array.add(ta.compZeroAmount);
        array.add(ta.compTwoAmount);
        array.add(ta.compFourAmount);

        int total = 0;
        for (int item_amount : array) {
            total += item_amount;
        }

        // Inclusive draw: for rarity 3 with weights 40,50,10 and random 95, 40 leaves 55, 50
        // leaves 5, and 10 covers it, so four characters join. Rarity 1 has weight 0 for four, so
        // it can never get four.
        int random = MathUtils.random(0, total);
        for (int i = 1; i <= array.size; i++) {
            int val = array.get(i-1);
            if (val <= 0) {
                continue;
            }
            if (val >= random) {
                switch (i) {
                    case 1:
                        amount = 0;
                        break;
                    case 2:
                        amount = 2;
                        break;
                    case 3:
                        amount = 4;
                        break;
                }
                break;
            }
            random -= val;
        }

        // With zero companions the result is null, not an empty array, so callers must handle
        // null.
        TogetherChara[] result = null;
        switch (amount) {
            case 2:
                result = new TogetherChara[]{TogetherChara.MOOMIN, TogetherChara.LITTLE_MY};
                break;
            case 4:
                // Stinky takes Snufkin's place when Snufkin is the creator. It has the same
                // coordinates and late flag, so the layout does not change.
                if (createType.id == HomeConstants.CREATE_TYPE_SNUFKIN) {
                    // 制作者がスナフキンの場合はスティンキーを代わりに入れる
                    result = new TogetherChara[]{TogetherChara.MOOMIN, TogetherChara.LITTLE_MY, TogetherChara.SNIFF, TogetherChara.STINKY};
                } else {
                    result = new TogetherChara[]{TogetherChara.MOOMIN, TogetherChara.LITTLE_MY, TogetherChara.SNIFF, TogetherChara.SNUFKIN};
                }
                break;
        }
        return result;
    }

    /**
     * Picks the text for the completion notification, using the creator's character name in the
     * session language. The choice between the basic and rare texts is weighted by the rarity
     * stored in data.
     */
    public static String getLocalNotification(GameData gameData, int createTypeId, HomeCreateData.HomeCreateCategoryData data){
        CreateType createType = CreateTypeHolder.INSTANCE.findById(createTypeId);
        final RareAmount rareAmount = RareAmount.valueOf(data.rare);
        Array<Integer> array = new Array<>(2);
        array.add(rareAmount.localNotificationBasicAmount);
        array.add(rareAmount.localNotificationRareAmount);

        int total = 0;
        for (int item_amount : array) {
            total += item_amount;
        }
        // Inclusive draw: rarity 4 weights 70 and 30 with random 80 leaves 10, which the second
        // weight covers, so notification_9_2 is used. Rarity 1 has 0 rare weight, so it always
        // uses the basic text.
        int random = MathUtils.random(0, total);
        final String charaName = CharaHolder.INSTANCE.findById(createType.character_id).getName(gameData.sessionData.lang);
        String result = "";
        for (int i = 1; i <= array.size; i++) {
            final int val = array.get(i-1);
            if (val <= 0) {
                continue;
            }
            if (val >= random) {
                switch (i) {
                    case 1:
                        result = LocalizeHolder.INSTANCE.getText("notification_9", charaName);
                        break;
                    case 2:
                        result = LocalizeHolder.INSTANCE.getText("notification_9_2", charaName);
                        break;
                }
                break;
            }
            random -= val;
        }
        return result;
    }

    /**
     * Papa's first two creations and Mama's first are tutorial creations. These are exactly the
     * counts tutorial() handles, so startCreate always gets a fixed decoration from it. Other
     * creators never count as tutorial.
     */
    public boolean isTutorial() {
        boolean result = false;
        if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {
            if (categoryModel.data.total_count == 0) {
                result = true;
            } else if (1 == categoryModel.data.total_count) {
                result = true;
            }
        } else if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
            result = categoryModel.data.total_count == 0;
        }
        return result;
    }

    /**
     * Narrower than isTutorial: Papa's second creation, and Mama's first, only count while their
     * story progress is missing or below 100.
     */
    public boolean isTutorialCheckStoryProgress() {
        if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {
            if (categoryModel.data.total_count == 0) {
                return true;
            } else if (1 == categoryModel.data.total_count) {
                // storyProgress.get can return null for a story not yet started, so that case is
                // checked first and treated like progress below 100.
                if (gameData.userData.storyProgress.get(StoryId.HOME_BG) == null
                        || gameData.userData.storyProgress.get(StoryId.HOME_BG) < 100) {
                    return true;
                }
            }
        } else if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
            if (categoryModel.data.total_count == 0
                    && (gameData.userData.storyProgress.get(StoryId.HOME_CARPET) == null
                    || gameData.userData.storyProgress.get(StoryId.HOME_CARPET) < 100)) {
                return true;
            }
        }
        return false;
    }
    /**
     * The same story checks as isTutorialCheckStoryProgress, applied one count later: Papa at
     * counts 1 or 2, Mama at count 1.
     */
    public boolean isTutorialAfterTotalCount() {
        if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {
            if (1 == categoryModel.data.total_count || 2 == categoryModel.data.total_count) {
                if (gameData.userData.storyProgress.get(StoryId.HOME_BG) == null
                        || gameData.userData.storyProgress.get(StoryId.HOME_BG) < 100) {
                    return true;
                }
            }
        } else if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
            if (1 == categoryModel.data.total_count
                    && (gameData.userData.storyProgress.get(StoryId.HOME_CARPET) == null
                    || gameData.userData.storyProgress.get(StoryId.HOME_CARPET) < 100)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the fixed tutorial decoration for the current count and records its rarity, id and
     * completion time through HomeCreateDataManager; for any count not covered it returns null and
     * records nothing.
     */
    private CreateDeco tutorial() {
        CreateDeco result = null;
        if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {
            if (categoryModel.data.total_count == 0) {
                Home home = HomeHolder.INSTANCE.findById(HomeConstants.TUTORIAL_DECO_ID_HOME);
                // The rarity comes from the decoration's own Home row, not from a lottery. Its
                // completion time is still drawn from that rarity's time-table range.
                result = CreateDecoHolder.INSTANCE.findByDeco(1, HomeConstants.TUTORIAL_DECO_ID_HOME);

                final int rare = home.rarity;
                HomeCreateDataManager.updateRare(gameData, categoryModel.createType, rare);
                HomeCreateDataManager.updateDeco(gameData, categoryModel.createType, result.id);
                HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, getCompleteTime(categoryModel.createType, rare));

            } else if (1 == categoryModel.data.total_count) {
                // Papa's second creation is always the background tutorial decoration, recorded
                // with deco type 2.
                HomeBg homeBg = HomeBgHolder.INSTANCE.findById(HomeConstants.TUTORIAL_DECO_ID_HOME_BG);
                result = CreateDecoHolder.INSTANCE.findByDeco(2, HomeConstants.TUTORIAL_DECO_ID_HOME_BG);

                final int rare = homeBg.rarity;
                HomeCreateDataManager.updateRare(gameData, categoryModel.createType, rare);
                HomeCreateDataManager.updateDeco(gameData, categoryModel.createType, result.id);
                HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, getCompleteTime(categoryModel.createType, rare));
            }
        } else if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
            if (categoryModel.data.total_count == 0) {
                Home home = HomeHolder.INSTANCE.findById(HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET);
                result = CreateDecoHolder.INSTANCE.findByDeco(1, HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET);

                final int rare = home.rarity;
                HomeCreateDataManager.updateRare(gameData, categoryModel.createType, rare);
                HomeCreateDataManager.updateDeco(gameData, categoryModel.createType, result.id);
                HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, getCompleteTime(categoryModel.createType, rare));
            }
        }
        return result;
    }

    /**
     * One row for each rarity 1 to 5: weights for 0, 2 or 4 companion characters, the inclusive
     * range of time-table indices used by getCompleteTime, and weights for the basic and rare
     * notification texts.
     */
    private enum RareAmount {
        Rare1(1, 80, 20, 0, 1, 4, 100, 0),
        Rare2(2, 85, 10, 5, 1, 5, 95, 5),
        Rare3(3, 40, 50, 10, 1, 6, 90, 10),
        Rare4(4, 20, 40, 40, 3, 7, 70, 30),
        Rare5(5, 5, 25, 70, 4, 7, 60, 40);

        private int rare;
        private int compZeroAmount;
        private int compTwoAmount;
        private int compFourAmount;
        private int timeTableStart;
        private int timeTableEnd;
        private int localNotificationBasicAmount;
        private int localNotificationRareAmount;

        RareAmount(int rare, int zeroAmount, int twoAmount, int fourAmount, int timeTableStart, int timeTableEnd, int localNotificationBasicAmount, int localNotificationRareAmount) {
            this.rare = rare;
            this.compZeroAmount = zeroAmount;
            this.compTwoAmount = twoAmount;
            this.compFourAmount = fourAmount;
            this.timeTableStart = timeTableStart;
            this.timeTableEnd = timeTableEnd;
            this.localNotificationBasicAmount = localNotificationBasicAmount;
            this.localNotificationRareAmount = localNotificationRareAmount;
        }

        /**
         * Overloads the built-in valueOf(String) to look up by rarity number. It returns null when
         * nothing matches, so callers given a rarity outside 1 to 5 fail on the next field access.
         */
        private static RareAmount valueOf(int rare) {
            for (RareAmount amount : values()) {
                if (amount.rare == rare) {
                    return amount;
                }
            }
            return null;
        }
    }

    // 完成演出で一緒に登場するキャラ
    public enum TogetherChara {
        /**
         * Each row gives a character id, a position value, a start point and a target point, and a
         * late flag. In every row the target x is closer to zero than the start x, and Little My
         * and Sniff sit on the mirrored side from Moomin and Snufkin.
         */
        MOOMIN(1, 16, 380, -30, 260, -20, false),
        SNUFKIN(5, 16, 600, -70, 400, -60, true),
        LITTLE_MY(7, 8, -380, -30, -260, -20, false),
        SNIFF(4, 8, -590, -70, -390, -60, true),
        STINKY(14, 16, 600, -70, 400, -60, true);

        /**
         * Character id used to look up the character shown in the completion scene.
         */
        public int chara_id;
        public int position;
        public int initPositionX;
        public int initPositionY;
        public int targetPositionX;
        public int targetPositionY;
        public boolean late;

        TogetherChara(int chara_id, int position, int initPositionX, int initPositionY, int targetPositionX, int targetPositionY, boolean late) {
            this.chara_id = chara_id;
            this.position = position;
            this.initPositionX = initPositionX;
            this.initPositionY = initPositionY;
            this.targetPositionX = targetPositionX;
            this.targetPositionY = targetPositionY;
            this.late = late;
        }
    }

}
