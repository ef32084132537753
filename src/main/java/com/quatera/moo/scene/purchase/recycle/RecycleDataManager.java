/*
 * Works out which stored decorations can be recycled, and applies a recycle to the game data.
 * Three discriminators each pair an eligibility check against static data with a storage map and
 * an in-use count: one for farm shop decorations, one for home decorations and one for home
 * backgrounds. The shared getRecyclableDecos turns these into per-id recyclable counts. recycle
 * adds the gauge value of each selected model to the saved percentage and turns every full 100
 * into a roulette ticket. It then keeps the remainder, removes one stored item per selected model
 * and marks the save data as modified. All reads and writes go through the GameData passed in; the
 * class holds only its constant discriminators.
 */
package com.quatera.moo.scene.purchase.recycle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.RecycleHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType;

import java.util.Map;

public class RecycleDataManager {

    /**
     * Gauge points needed for one ticket. recycle saves the total modulo this value, so a
     * non-negative total leaves 0 to 99 in the gauge.
     */
    public static final int TICKET_PER_PERCENTAGE = 100;

    /**
     * Farm decorations take eligibility from the shop table and stock from userData.storage, and
     * count use both on the farm and on Nyoro Island.
     */
    private static final RecycleDiscriminator farmDecoRecycleDiscriminator = new RecycleDiscriminator() {
        @Override
        boolean canRecycle(final int id) {
            final Shop shop = ShopHolder.INSTANCE.findById(id);
            // Only shop entries whose unlocked_lv is exactly 999 or 1000 qualify; an id missing
            // from the shop table is never recyclable.
            return shop != null && (shop.unlocked_lv == 999 || shop.unlocked_lv == 1000);
        }

        @Override
        Map<Integer, Integer> getStoredDecos(final GameData gameData) {
            return gameData.userData.storage;
        }

        @Override
        int getBeingUsedDecoCount(final GameData gameData, final int id) {
            return UserDataManager.getFarmDecoCount(gameData, id) +
                    UserDataManager.getNyoroIslandDecoCount(gameData, id);
        }
    };

    /**
     * Home decorations qualify when their home table entry exists and has a non-zero rarity.
     */
    private static final RecycleDiscriminator homeDecoRecycleDiscriminator = new RecycleDiscriminator() {
        @Override
        boolean canRecycle(final int id) {
            final Home home = HomeHolder.INSTANCE.findById(id);
            return home != null && home.rarity != 0;
        }

        @Override
        Map<Integer, Integer> getStoredDecos(final GameData gameData) {
            return gameData.homeData.home_deco_storage;
        }

        @Override
        int getBeingUsedDecoCount(final GameData gameData, final int id) {
            // The in-use count is derived as the total owned minus the count still in storage.
            return HomeDataManager.HomeDecoStrage.getAllCount(gameData, id) -
                    HomeDataManager.HomeDecoStrage.getStorageCount(gameData, id);
        }
    };

    /**
     * Home backgrounds follow the same rules as home decorations, but use the background table and
     * the background storage map.
     */
    private static final RecycleDiscriminator homeBgDecoRecycleDiscriminator = new RecycleDiscriminator() {
        @Override
        boolean canRecycle(final int id) {
            final HomeBg homeBg = HomeBgHolder.INSTANCE.findById(id);
            return homeBg != null && homeBg.rarity != 0;
        }

        @Override
        Map<Integer, Integer> getStoredDecos(final GameData gameData) {
            return gameData.homeData.home_bg_storage;
        }

        @Override
        int getBeingUsedDecoCount(final GameData gameData, final int id) {
            return HomeDataManager.HomeBgStrage.getAllCount(gameData, id) -
                    HomeDataManager.HomeBgStrage.getStorageCount(gameData, id);
        }
    };

    private RecycleDataManager() {
    }

    /** 期間限定を含むリサイクル可能な装飾品の一覧を返す */
    public static IntIntMap getRecyclableLimitDecos(final GameData gameData) {
        return farmDecoRecycleDiscriminator.getRecyclableDecos(gameData);
    }

    /** ホーム装飾のうちリサイクル可能なものの一覧を返す */
    public static IntIntMap getRecyclableHomeDecos(final GameData gameData) {
        return homeDecoRecycleDiscriminator.getRecyclableDecos(gameData);
    }

    /** ホーム背景装飾のうちリサイクル可能なものの一覧を返す */
    public static IntIntMap getRecyclableHomeBgDecos(final GameData gameData) {
        return homeBgDecoRecycleDiscriminator.getRecyclableDecos(gameData);
    }

    /** リサイクルゲージを獲得及び更新した際の、ゲージの割合を返す */
    public static int getRecyclePercentage(final GameData gameData, final Array<RecyclableDecoModel> selectingDecos) {
        // Starts from the percentage left over from earlier recycles and adds each selected
        // model's gauge value, with no cap. For example, a saved 40 plus selections worth 30 and
        // 50 gives 120.
        int totalPercentage = gameData.userData.recycle_data.recycle_percentage;
        for (final RecyclableDecoModel recycledDeco : selectingDecos) {
            totalPercentage += recycledDeco.getRecycleGagePercentage();
        }
        return totalPercentage;
    }

    /** 引数で渡された装飾品をリサイクルした際に獲得できるゲージ数を返す */
    public static int calcDecoPercentage(final int decoType, final int rarity) {
        try {
            // If there is no recycle entry for this type and rarity pair, dereferencing the null
            // lookup throws, and the caller gets an IllegalArgumentException carrying that cause.
            return RecycleHolder.INSTANCE.findByDecoTypeAndRarity(decoType, rarity).recycle_ber;
        } catch (final NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** ゲージのパーセンテージから獲得できるリサイクルチケット数を返す */
    public static int calcNumberOfTicketsFromPercentage(final int percentage) {
        // Negative totals are rejected. Otherwise integer division drops any partial ticket, so
        // 120 gives 1 and 99 gives 0.
        if (percentage < 0) throw new IllegalArgumentException();
        return percentage / TICKET_PER_PERCENTAGE;
    }

    /** リサイクルを実施した際の各種データ更新を行う
     *  @return 獲得できたリサイクルチケットの数 */
    public static int recycle(final GameData gameData, final Array<RecyclableDecoModel> recycledDecos) {
        // The ticket count and the saved leftover come from the same total: 120 yields 1 ticket
        // and leaves 20 in the gauge.
        final int percentage = getRecyclePercentage(gameData, recycledDecos);
        final int numberOfTickets = calcNumberOfTicketsFromPercentage(percentage);

        gameData.userData.recycle_data.recycle_percentage = percentage % TICKET_PER_PERCENTAGE;
        // Tickets are only granted when at least one was earned, and the grant is recorded with a
        // RECYCLE cause and an empty detail.
        if (numberOfTickets >= 1) {
            UserDataManager.addTicket(gameData, TicketType.roulette, numberOfTickets,
                    new ApiCause(ApiCause.CauseType.RECYCLE, ""));
        }

        // Each selected model removes exactly one item from the storage matching its type, so a
        // model listed twice removes two. A model of any other type changes nothing.
        for (final RecyclableDecoModel deco : recycledDecos) {
            if (deco.type == RecyclableDecoType.LIMIT) {
                UserDataManager.addStorage(gameData, deco.id, -1);
            } else if (deco.type == RecyclableDecoType.HOME_DECO){
                HomeDataManager.HomeDecoStrage.addStorage(gameData, deco.id, -1);
            } else if (deco.type == RecyclableDecoType.HOME_BG) {
                HomeDataManager.HomeBgStrage.addStorage(gameData, deco.id, -1);
            }
        }

        gameData.sessionData.isModifySaveData = true;

        return numberOfTickets;
    }

    /** ストーリーで未プレイの状態であれば true */
    public static boolean hasNotFinishedRecycleTutorial(final GameData gameData) {
        // Any progress value other than 100 counts as unfinished.
        return UserDataManager.getStoryProgress(gameData, StoryId.RECYCLE) != 100;
    }

    /**
     * Subclasses supply eligibility, the storage map and the in-use count; getRecyclableDecos
     * combines the three.
     */
    private abstract static class RecycleDiscriminator {

        /** @return 装飾品のリサイクル可能数を応答する．
         * keyとして装飾品のIDを，valueとしてそのIDに対する装飾品のリサイクルの可能数を持ったIntIntMap */
        public IntIntMap getRecyclableDecos(final GameData gameData) {
            final IntIntMap result = new IntIntMap();
            final Map<Integer, Integer> storedDecos = getStoredDecos(gameData);
            // Only ids present in the storage map are considered. Ineligible ids are left out of
            // the result entirely, while eligible ids may still appear with a count of 0.
            for (final Map.Entry<Integer, Integer> entry : storedDecos.entrySet()) {
                final int id = entry.getKey();
                if (canRecycle(id)) {
                    final int storedCount = entry.getValue();
                    final int recyclableDecoCount = getRecyclableDecoCount(storedCount, getBeingUsedDecoCount(gameData, id));
                    result.put(id, recyclableDecoCount);
                }
            }
            return result;
        }

        /** @return 所持数と使用中の数からリサイクル可能な装飾品の数を応答する */
        private static int getRecyclableDecoCount(int storedCount, final int beingUsedCount) {
            // 所持数が１も存在しない場合は、リサイクルは行えない
            if (storedCount < 1) storedCount = 0;
            // 使用中のものが無い場合は1つを残す
            else if (beingUsedCount == 0) storedCount--;
            // Stored 3 and used 0 gives 2, keeping one back; stored 3 and used 1 gives 3; a stored
            // count of 0 or below gives 0. Apart from that zero check, the in-use count never
            // reduces the result.
            return storedCount;
        }

        /** リサイクル可能な装飾品の場合は true */
        abstract boolean canRecycle(int id);

        /** ユーザーの保有装飾一覧を応答する */
        abstract Map<Integer, Integer> getStoredDecos(final GameData gameData);

        /** 使用中の装飾品の数を応答する e.g.) 農場で配置しているもの */
        abstract int getBeingUsedDecoCount(final GameData gameData, final int id);
    }

}
