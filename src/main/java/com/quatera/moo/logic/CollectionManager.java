/*
 * Tracks a player's collection progress and turns it into star counts for five tabs: character
 * closeness, purchased shop decorations, completed roulettes, award stages, and home furniture and
 * backgrounds. All of this state lives in gameData.userData.collection_data as id collections and
 * id-to-count maps, and the methods that change it set gameData.sessionData.isModifySaveData.
 * Master data holders such as ShopHolder, HomeHolder and AwardHolder are looked up to decide which
 * saved ids still count. getStar computes a tab's current stars, star_display stores how many were
 * already shown, and getTotalStarNotDisplay reports the gap, which updateStarDisplay closes. patch
 * rebuilds limited decoration flags for an existing save from its item storage and its placed
 * tiles.
 */
package com.quatera.moo.logic;

import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.CollectionDataHolder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.entity.staticdata.RoomDecoSet;
import com.quatera.moo.entity.staticdata.RoomDecoSetHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.home_storage.model.HomeBgDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

import java.util.Iterator;
import java.util.Map;

/**
 * Holder of static methods only; every call reads or writes the GameData it is given and keeps no
 * state of its own.
 */
public class CollectionManager {
    /**
     * Private so that no instances are created.
     */
    private CollectionManager() {
    }

    /**
     * 購入済みの家具の数を返す
     */
    public static int getDecoStar(GameData gameData) {
        int count = 0;
        // Saved ids whose Shop entry can no longer be found in ShopHolder are skipped, so only ids
        // that still resolve to a shop are counted.
        for (int shopId : gameData.userData.collection_data.deco_flag) {
            final Shop shop = ShopHolder.INSTANCE.findById(shopId);
            if (shop != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * キャラの親密度が一定に達している数を返す
     */
    public static int getCharaStar(GameData gameData) {
        int count = 0;
        for (Map.Entry<Integer, Integer> e : gameData.userData.collection_data.chara_progress.entrySet()) {
            final int progress = e.getValue();
            // Only characters at RESIDENT (progress 200 or more) give a star; a character at 150
            // is a VISITOR and adds nothing.
            if (progress >= CharaStatus.RESIDENT.threshold) {
                count++;
            }
        }
        return count;
    }

    /**
     * ルーレットのコンプリート数を返す
     */
    public static int getRouletteStar(GameData gameData) {

        // Upper bound taken from collection master data for the roulette tab; the returned count
        // is clamped to it.
        int max = CollectionDataHolder.INSTANCE.findMaxStarByTabId(CollectionTab.Type.ROULETTE.index);

        int count = 0;
        for (Map.Entry<String, Integer> e : gameData.userData.collection_data.roulette_progress.entrySet()) {
            final int progress = e.getValue();
            // A roulette counts once its progress reaches ROULETTE_COMPLETE_COUNT (5); a roulette
            // at 7 still gives exactly one star.
            if (progress >= ROULETTE_COMPLETE_COUNT) {
                count++;
            }
        }
        // Example: 4 completed roulettes with a max of 3 returns 3.
        return Math.min(count, max);
    }

    /**
     * アワードクリア数を返す
     */
    public static int getAwardStar(GameData gameData) {
        int count = 0;
        //アワードの進行状況が条件数に達し、クリア状態も進んでいる段階をクリア扱いとする
        for (Map.Entry<Integer, Integer> e : gameData.userData.collection_data.award_progress.entrySet()) {
            // Progress entries for award ids missing from AwardHolder are ignored.
            final Award award = AwardHolder.INSTANCE.findById(e.getKey());
            if (award != null) {
                int progress = e.getValue();
                AwardClearStatus status = getAwardClearStatus(gameData, award.id);
                // Each of the three stages gives a star only when the progress meets that stage's
                // requirement and the stored clear status has reached that stage. Example:
                // requirements 10, 50 and 100 with progress 60 and status TASK1_CLEAR give one
                // star, because stage two's progress is met but it has not been cleared yet.
                if (progress >= award.required_number_1 && status.index >= AwardClearStatus.TASK1_CLEAR.index) {
                    count++;
                }
                if (progress >= award.required_number_2 && status.index >= AwardClearStatus.TASK2_CLEAR.index) {
                    count++;
                }
                if (progress >= award.required_number_3 && status.index >= AwardClearStatus.TASK3_CLEAR.index) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * コレクション対象の購入済み家具・背景の数を返す
     */
    public static int getHomeDecoStar(GameData gameData) {
        int count = 0;
        // Furniture and background ids are counted separately; each counts only if it still exists
        // and isHomeDecoForCollection accepts it as type 1 or type 2.
        for (int homeId : gameData.userData.collection_data.home_flag) {
            final Home home = HomeHolder.INSTANCE.findById(homeId);
            if (home != null && isHomeDecoForCollection(home.id, 1)) {
                count++;
            }
        }
        for (int homeId : gameData.userData.collection_data.home_bg_flag) {
            final HomeBg homeBg = HomeBgHolder.INSTANCE.findById(homeId);
            if (homeBg != null && isHomeDecoForCollection(homeBg.id, 2)) {
                count++;
            }
        }
        return count;
    }

    public static int getCharaProgress(GameData gameData, int charaId) {
        // A character with no entry reads as 0 instead of null.
        return gameData.userData.collection_data.chara_progress.containsKey(charaId) ? gameData.userData.collection_data.chara_progress.get(charaId) : 0;
    }

    /**
     * 親密度状態によって処理を変える
     * ユーザーに表示する用。
     */
    public static int getCharaProgressInStatus(final GameData gameData, final int charaId) {
        int progressStatus = getCharaProgress(gameData, charaId);
        // From VISITOR on, the shown value is relative to the VISITOR threshold: 150 is shown as
        // 50 and 200 as 100, while 80 stays 80.
        if(CollectionManager.CharaStatus.VISITOR.threshold <= progressStatus) {//ゲスト状態以上なら
            progressStatus -= CollectionManager.CharaStatus.VISITOR.threshold;
        }
        return progressStatus;
    }

    /**
     * 親密度を加える
     */
    public static void addCharaProgress(GameData gameData, int charaId, int value) {
        int beforeProgress = 0;
        // Map.get returns null for a character with no entry, and unboxing that null throws; the
        // exception is swallowed, so beforeProgress stays 0.
        try {
            beforeProgress = gameData.userData.collection_data.chara_progress.get(charaId);
        } catch (Exception e) {
        }
        // Status is read before the addition, so the cap depends on where the character stood
        // before this call.
        CharaStatus status = getCharaStatus(gameData, charaId);
        int progress;
        switch (status) {
            default:
                progress = Math.min(beforeProgress + value, CharaStatus.RESIDENT.threshold);
                break;
            // A FRIEND cannot pass the VISITOR threshold in one call: 90 plus 30 stops at 100,
            // which makes the character a VISITOR. From VISITOR, 150 plus 80 stops at 200.
            case FRIEND:
                progress = Math.min(beforeProgress + value, CharaStatus.VISITOR.threshold);
                break;
        }
        // Overwrites the stored value; the save data is then flagged as modified, as every mutator
        // in this class does.
        gameData.userData.collection_data.chara_progress.put(charaId, progress);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 親密度が最大に達しているかチェック
     *
     * @return 最大に達している場合 true 到達していない場合 false
     */
    public static boolean isMaxCharaProgress(GameData gameData, int charaId) {
        int beforeProgress = getCharaProgress(gameData, charaId);
        // Exact equality with 200 is enough here, because addCharaProgress never stores a value
        // above 200.
        return CharaStatus.RESIDENT.threshold == beforeProgress;
    }

    /**
     * 解放状態に応じて名称を変える
     */
    public static String getCharaStatusName(GameData gameData, int charaId) {
        String text;
        // The status picks a LocalizeHolder text key; FRIEND, which has no case of its own, falls
        // through to the default label.
        CharaStatus status = getCharaStatus(gameData, charaId);
        switch (status) {
            case VISITOR:
                text = LocalizeHolder.INSTANCE.getText("w_guest");
                break;
            case RESIDENT:
                text = LocalizeHolder.INSTANCE.getText("w_resident");
                break;
            default:
                text = LocalizeHolder.INSTANCE.getText("w_friend");
                break;
        }
        return text;
    }

    /**
     * 親密度から現在の状態を返す
     */
    public static CharaStatus getCharaStatus(GameData gameData, int charaId) {
        int progress = getCharaProgress(gameData, charaId);
        CharaStatus status;
        // Thresholds are tested from the lowest: below 100 is FRIEND, 100 to 199 is VISITOR, and
        // 200 or more is RESIDENT.
        if (progress < CharaStatus.VISITOR.threshold) {
            status = CharaStatus.FRIEND;
        } else if (progress < CharaStatus.RESIDENT.threshold) {
            status = CharaStatus.VISITOR;
        } else {
            status = CharaStatus.RESIDENT;
        }
        return status;
    }
    /**
     * Closeness levels with index 1 to 3, each paired with the minimum progress that reaches it.
     */
    public enum CharaStatus {
        FRIEND(1, 0), VISITOR(2, 100), RESIDENT(3, 200);
        public final int threshold;
        public final int index;

        /**
         * Arguments come as (index, threshold), so FRIEND(1, 0) has index 1 and threshold 0.
         */
        CharaStatus(int index, int threshold) {
            this.index = index;
            this.threshold = threshold;
        }
    }

    /**
     * 家具が購入されたかどうかを返す
     */
    public static boolean isDecoPurchased(GameData gameData, Shop shop) {
        // Plain membership test on the saved purchase ids, with no master data lookup.
        return gameData.userData.collection_data.deco_flag.contains(shop.id);
    }

    /**
     * 家具が購入された時に呼び出して購入済みフラグを立てる
     */
    public static void setDecoPurchased(GameData gameData, Shop shop) {
        // Adds the id without checking for it first; setDefaultDeco calls isDecoPurchased before
        // calling this.
        gameData.userData.collection_data.deco_flag.add(shop.id);
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean isDecoForCollection(final Shop shop) {
        // A shop item counts for the collection only when all of these hold: unlocked_lv is not
        // 1000 and not above Constants.MAX_LV, effect is none of 10, 11 or 12, and sell_flag is
        // non-zero.
        return shop.unlocked_lv != 1000 && shop.effect != 10 && shop.effect != 11 && shop.effect != 12 && Constants.MAX_LV >= shop.unlocked_lv && shop.sell_flag != 0;
    }

    /**
     * コレクション対象の部屋装飾かどうかを返す (1: 家具, 2: 背景)
     */
    public static boolean isHomeDecoForCollection(int decoId, int decoType) {
        boolean b = false;
        // Type 1 looks the id up as Home furniture and type 2 as a HomeBg background; the item
        // counts only if it exists and its model's valueOf maps it to a deco type. Any other type
        // returns false.
        if (decoType == 1) {
            final Home home = HomeHolder.INSTANCE.findById(decoId);
            b = home != null && HomeDecoModel.HomeDecoType.valueOf(home) != null;
        } else if (decoType == 2) {
            HomeBg homeBg = HomeBgHolder.INSTANCE.findById(decoId);
            b = homeBg != null && HomeBgDecoModel.HomeBgDecoType.valueOf(homeBg) != null;
        }
        return b;
    }

    /**
     * 家具が購入された時に呼び出して購入済みフラグを立てる
     */
    public static void setHomePurchased(GameData gameData, Home home) {
        // Null or non-collection furniture is ignored, so callers can pass a HomeHolder lookup
        // result straight in.
        if (home != null && isHomeDecoForCollection(home.id, 1)) {
            gameData.userData.collection_data.home_flag.add(home.id);
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * 背景が購入された時に呼び出して購入済みフラグを立てる
     */
    public static void setHomeBgPurchased(GameData gameData, HomeBg homeBg) {
        // Same rules as setHomePurchased, applied to backgrounds and home_bg_flag.
        if (homeBg != null && isHomeDecoForCollection(homeBg.id, 2)) {
            gameData.userData.collection_data.home_bg_flag.add(homeBg.id);
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * 限定家具をコレクション済みかどうかを返す
     *
     * @param shopId 家具ID
     * @return コレクション済みの場合 true
     */
    public static boolean isRouletteDecoCollected(GameData gameData, int shopId) {
        // Membership test on the saved ids of limited decorations already collected.
        return gameData.userData.collection_data.roulette_deco_flag.contains(shopId);
    }

    /**
     * 限定家具の場合コレクション済みにする
     */
    public static void setRouletteDecoCollected(GameData gameData, int shopId) {
        final Shop shop = ShopHolder.INSTANCE.findById(shopId);
        // Only shops that exist in ShopHolder and have unlocked_lv of 999 or more are flagged; any
        // other id is ignored without error, which lets patch pass every stored or placed id.
        boolean isLimitedDeco = shop != null && isLimitedDeco(shop);

        if(isLimitedDeco) {
            gameData.userData.collection_data.roulette_deco_flag.add(shopId);
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * 家具が限定家具かどうかを返す。
     */
    private static boolean isLimitedDeco(final Shop shop) {
        //unlocked_lv が 999 以上のものを限定家具とする
        boolean isLimitedDeco = shop.unlocked_lv >= 999;
        return isLimitedDeco;
    }

    /**
     * ルーレットのコンプリート枚数
     */
    public static final int ROULETTE_COMPLETE_COUNT = 5;

    public static int getRouletteProgress(GameData gameData, String rid) {
        // A roulette with no entry reads as 0.
        return gameData.userData.collection_data.roulette_progress.containsKey(rid) ? gameData.userData.collection_data.roulette_progress.get(rid) : 0;
    }

    public static void addRouletteProgress(GameData gameData, String rid, int value) {
        int beforeProgress = getRouletteProgress(gameData, rid);
        // No upper cap here; completion checks only test for a progress of at least 5.
        gameData.userData.collection_data.roulette_progress.put(rid, beforeProgress + value);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * ルーレットがコンプリートしているかを返す
     */
    public static boolean isRouletteComplete(GameData gameData, String rid) {
        int rouletteProgress = getRouletteProgress(gameData, rid);
        // True for any progress of 5 or more, including values above 5.
        return rouletteProgress >= ROULETTE_COMPLETE_COUNT;
    }

    /**
     * アワードの進捗数の上限値
     */
    private static final int MAX_AWARD_PROGRESS = 99999999;

    public static int getAwardProgress(GameData gameData, int awardId) {
        // An award with no entry reads as 0.
        return gameData.userData.collection_data.award_progress.containsKey(awardId) ? gameData.userData.collection_data.award_progress.get(awardId) : 0;
    }

    /**
     * Single-method callback that receives a star count.
     */
    public static interface CollectionListener {
        public void collectionClear(int star);
    }

    /**
     * アワードの進捗を1加える
     */
    public static void incrementAwardProgress(GameData gameData, int awardId) {
        addAwardProgress(gameData, awardId, 1);
    }

    public static void addAwardProgress(GameData gameData, int awardId, int value) {
        // Progress is clamped to MAX_AWARD_PROGRESS: 99999998 plus 5 stores 99999999.
        int progress = Math.min(getAwardProgress(gameData, awardId) + value, MAX_AWARD_PROGRESS);
        gameData.userData.collection_data.award_progress.put(awardId, progress);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * CollectionTopScene に表示した星の数を取得
     *
     * @param type タブタイプ
     * @return 表示した星の数
     */
    public static int getStarDisplay(GameData gameData, int type) {
        // When no shown count was saved, tab 0 starts at 3 and every other tab at 0.
        return gameData.userData.collection_data.star_display.containsKey(type) ?
                gameData.userData.collection_data.star_display.get(type) :
                (type == 0 ? 3 : 0);
    }

    /**
     * タブごとの現在の星の数を取得
     *
     * @param type タブタイプ
     * @return 星の数
     */

    public static int getStar(GameData gameData, int type) {
        int star;
        // Tab indexes 0 to 4 map to characters, decorations, roulettes, awards and home decor in
        // that order; any other index yields 0.
        switch (type) {
            case 0:
                star = getCharaStar(gameData);
                break;
            case 1:
                star = getDecoStar(gameData);
                break;
            case 2:
                star = getRouletteStar(gameData);
                break;
            case 3:
                star = getAwardStar(gameData);
                break;
            case 4:
                star = getHomeDecoStar(gameData);
                break;
            default:
                star = 0;
                break;
        }
        return star;
    }

    /**
     * CollectionTopScene に表示されていない星の数を取得
     *
     * @return 表示されていない星の数
     */
    public static int getTotalStarNotDisplay(GameData gameData) {
        int notDisplayCount = 0;
        CollectionTab.Type[] values = CollectionTab.Type.values();
        for (CollectionTab.Type v : values) {
            int total = getStar(gameData, v.index);
            int display = getStarDisplay(gameData, v.index);
            // Only tabs with more current stars than shown add to the total; a tab whose shown
            // count is higher adds nothing instead of subtracting. Example: current 5 and shown 3
            // on one tab plus current 2 and shown 4 on another gives 2.
            if (display < total) {
                notDisplayCount += total - display;
            }
        }
        return notDisplayCount;
    }

    /**
     * 初期のアイテム所持状態をセットする
     */
    public static void setDefaultHomeDeco(GameData gameData) {
        // Every furniture in the room deco sets and every background in the room bg sets that
        // qualifies for the collection is marked as owned.
        for (RoomDecoSet homeSet : RoomDecoSetHolder.INSTANCE.findAll()) {
            // 家具
            if (isHomeDecoForCollection(homeSet.home_id, 1)) {
                setHomePurchased(gameData, HomeHolder.INSTANCE.findById(homeSet.home_id));
            }
        }
        for (RoomBgSet homeBgSet : RoomBgSetHolder.INSTANCE.findAll()) {
            // 背景
            if (isHomeDecoForCollection(homeBgSet.home_bg_id, 2)) {
                setHomeBgPurchased(gameData, HomeBgHolder.INSTANCE.findById(homeBgSet.home_bg_id));
            }
        }
        // 既定の背景
        setHomeBgPurchased(gameData, HomeBgHolder.INSTANCE.findById(200101));
        // Furniture ids listed in the setting's default_home_item are also marked as owned; an id
        // missing from HomeHolder gives null, which setHomePurchased skips.
        int[] defultHomeItems = SettingHolder.INSTANCE.getSetting().default_home_item;
        for (int i=0;i<defultHomeItems.length;i++){
            setHomePurchased(gameData, HomeHolder.INSTANCE.findById(defultHomeItems[i]));
        }
        // Saving the new home deco count as already shown on tab 4 keeps these starting items out
        // of getTotalStarNotDisplay.
        gameData.userData.collection_data.star_display.put(4, getHomeDecoStar(gameData));
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 初期の装飾品所持状態をセットする
     */
    public static void setDefaultDeco(GameData gameData, Shop shop) {
        // The purchased check stops a second add for the same shop and leaves tab 1's shown count
        // untouched when nothing changed.
        if (isDecoForCollection(shop) && !isDecoPurchased(gameData, shop)) {
            setDecoPurchased(gameData, shop);
            // Tab 1's shown count is synced to the current count, so the starting decoration is
            // not reported as a new star.
            gameData.userData.collection_data.star_display.put(1, getDecoStar(gameData));
            gameData.sessionData.isModifySaveData = true;
        }
    }

    public static void updateStarDisplay(GameData gameData) {
        // Writes each tab's current count as shown; getTotalStarNotDisplay then returns 0 until
        // progress changes again.
        gameData.userData.collection_data.star_display.put(0, getCharaStar(gameData));
        gameData.userData.collection_data.star_display.put(1, getDecoStar(gameData));
        gameData.userData.collection_data.star_display.put(2, getRouletteStar(gameData));
        gameData.userData.collection_data.star_display.put(3, getAwardStar(gameData));
        gameData.userData.collection_data.star_display.put(4, getHomeDecoStar(gameData));
        gameData.sessionData.isModifySaveData = true;
    }

    public static void sendToInfo(GameData gameData, int keyId) {
        // Sets the key's collection_status to 1, overwriting any earlier value; receiveFromInfo
        // writes 2 for the same key.
        gameData.userData.collection_data.collection_status.put(keyId, 1);
        gameData.sessionData.isModifySaveData = true;
    }

    public static void receiveFromInfo(GameData gameData, int keyId) {
        gameData.userData.collection_data.collection_status.put(keyId, 2);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * アワードの次の段階をクリア可能か否か
     */
    public static boolean isAwardClear(GameData gameData, final int awardId) {
        boolean isAwardClear = false;
        // status holds the award's progress count, which is compared against the requirement of
        // the next stage.
        final int status = getAwardProgress(gameData, awardId);
        Award award = AwardHolder.INSTANCE.findById(awardId);
        AwardClearStatus clearStatus = getAwardClearStatus(gameData, awardId);
        // The stage tested is the one after the current clear status: NOT_CLEAR checks
        // required_number_1, TASK1_CLEAR the second and TASK2_CLEAR the third. At TASK3_CLEAR no
        // case matches and the result stays false.
        switch (clearStatus) {
            case NOT_CLEAR:
                isAwardClear = (status >= award.required_number_1);
                break;
            case TASK1_CLEAR:
                isAwardClear = (status >= award.required_number_2);
                break;
            case TASK2_CLEAR:
                isAwardClear = (status >= award.required_number_3);
                break;
        }
        return isAwardClear;
    }

    public static AwardClearStatus getAwardClearStatus(GameData gameData, int awardId){
        AwardClearStatus clearStatus;
        // An award with no stored clear status is NOT_CLEAR.
        if (!gameData.userData.collection_data.award_clear_status.containsKey(awardId)) {
            clearStatus = AwardClearStatus.NOT_CLEAR;
        } else {
            int s = gameData.userData.collection_data.award_clear_status.get(awardId);
            switch (s) {
                case 1:
                    clearStatus = AwardClearStatus.TASK1_CLEAR;
                    break;
                case 2:
                    clearStatus = AwardClearStatus.TASK2_CLEAR;
                    break;
                case 3:
                    clearStatus = AwardClearStatus.TASK3_CLEAR;
                    break;
                // Any stored value other than 1, 2 or 3, including 0, reads as TASK3_CLEAR.
                default:
                    clearStatus = AwardClearStatus.TASK3_CLEAR;
                    break;
            }
        }
        return clearStatus;
    }

    public static void upgradeAwardClearStatus(GameData gameData, int awardId) {
        AwardClearStatus clearStatus = getAwardClearStatus(gameData, awardId);
        // Advances one stage per call by storing the next stage's index, without checking
        // progress; isAwardClear reports whether that stage's requirement is met. At TASK3_CLEAR
        // nothing is written, but the save is still flagged as modified.
        switch (clearStatus) {
            case NOT_CLEAR:
                gameData.userData.collection_data.award_clear_status.put(awardId, AwardClearStatus.TASK1_CLEAR.index);
                break;
            case TASK1_CLEAR:
                gameData.userData.collection_data.award_clear_status.put(awardId, AwardClearStatus.TASK2_CLEAR.index);
                break;
            case TASK2_CLEAR:
                gameData.userData.collection_data.award_clear_status.put(awardId, AwardClearStatus.TASK3_CLEAR.index);
                break;
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Award stages 0 to 3; index is the value that award_clear_status stores.
     */
    public enum AwardClearStatus {
        NOT_CLEAR(0), TASK1_CLEAR(1), TASK2_CLEAR(2), TASK3_CLEAR(3);
        public final int index;

        AwardClearStatus(int index) {
            this.index = index;
        }
    }

    /**
     * 各アワードの評価対象となる行動の番号
     */
    public static class Types {
        // 収穫
        public static final int TYPE_HARVEST = 1;
        // 拡張
        public static final int TYPE_EXPANSION = 2;
        // 旅
        public static final int TYPE_TRAVEL = 3;
        // 祭り
        public static final int TYPE_PARTY = 4;
        // 購入（shell_shop）
        public static final int TYPE_BUY_SHELL_DECO = 5;
        // デコのタップ
        public static final int TYPE_DECO_TAP = 7;
        // ヘルプクエスト
        public static final int TYPE_HELP_QUEST = 16;
        // マイホーム作成
        public static final int TYPE_HOME_CREATE = 17;
    }

    /**
     *
     * 既存のセーブデータからコレクション状態を補正する
     *
     * @param gameData
     */
    public static void patch(final GameData gameData) {
        //限定家具のコレクション状態を更新
        //アイテムボックスに所持されている / 部屋に設置されている家具のコレクション済みフラグを立てる。
        {
            //アイテムボックスに所持されている家具について
            Iterator<Map.Entry<Integer, Integer>> it = gameData.userData.storage.entrySet().iterator();
            // Only entries with a non-null key and a value above 0 are used, and the key is passed
            // on as a shop id.
            while(it.hasNext()) {
                Map.Entry<Integer, Integer> entry = it.next();
                Integer storageKey = entry.getKey();
                Integer value = entry.getValue();
                if(
                        storageKey != null && value != null
                        && value > 0
                ) {
                    int shopId = storageKey.intValue();
                    setRouletteDecoCollected(gameData, shopId);
                }
            }

        }

        {
            //部屋に設置されている家具について
            TileData[][] tiles = gameData.tiles;
            // Every non-null tile passes its id as a shop id; setRouletteDecoCollected ignores ids
            // that are not limited decorations, so no filtering is needed here.
            for(TileData[] array : tiles) {
                for (TileData tile : array) {
                    if(tile != null) {
                        int shopId = tile.id;
                        setRouletteDecoCollected(gameData, shopId);
                    }
                }
            }
        }
    }
}
