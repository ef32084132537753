/*
 * Switches the farm background between the normal and snow lands and keeps placed decorations
 * consistent with the chosen land. LandType stores each land's saved number, the item needed to
 * unlock it, and its rules for which decos and square decos fit. changeLand is the mutating entry
 * point: it can store unfitting tile decos, reset unfitting square decos to set 101, refresh the
 * farm layers, and then update the scene and the saved bgcolor. The exists and get methods run the
 * same checks without changing anything, so callers can ask before switching.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;

public class ChangeLandManager {

    /**
     * Only static members are offered, so instances are never created.
     */
    private ChangeLandManager() {
    }

    /**
     * {@link FarmScene}の背景として使用されている土地を返す
     *
     * @param gameData
     * @return 現在使用されている土地
     */
    public static LandType getCurrentLandType(GameData gameData) {
        // An unknown bgcolor value falls back to NORMAL through LandType.valueOf(int), so this
        // never returns null.
        return LandType.valueOf(gameData.coreData.bgcolor);
    }

    /**
     * ユーザ設定可能な土地が存在するかを返す
     *
     * @param gameData
     * @return true=ユーザ設定可能な土地が存在する
     */
    public static boolean canChangeLand(GameData gameData) {
        boolean rst = false;
        for(LandType landType : LandType.values()) {
            // NORMAL has privilegeItemId 0, which makes isAvailable always true for it; counting
            // it here would make this method always return true.
            if(landType == LandType.NORMAL) {
                continue;
            }
            if(landType.isAvailable(gameData)) {
                rst = true;
                break;
            }
        }
        return rst;
    }

    /**
     * NORMAL is always included because it needs no item, and the order follows the enum
     * declaration, so the result is [NORMAL] or [NORMAL, SNOW].
     */
    public static Array<LandType> getAvailableLands(GameData gameData) {
        Array<LandType> availableLandTypes = new Array<LandType>();
        for(LandType landType : LandType.values()) {
            if(landType.isAvailable(gameData)) {
                availableLandTypes.add(landType);
            }
        }
        return availableLandTypes;
    }

    /**
     * 指定のデコが通常エリアにおいて適切があるかを返す
     *
     * @param decoId
     * @return true=通常エリアに適切がある,false=通常エリアに適切がない
     */
    public static boolean isAppropriateDecoForNormalLand(int decoId) {
        return isAppropriateDeco(LandType.NORMAL, decoId);
    }

    /**
     * 指定のデコが雪原エリアにおいて適切があるかを返す
     *
     * @param decoId
     * @return true=雪原エリアに適切がある,false=雪原エリアに適切がない
     */
    public static boolean isAppropriateDecoForSnowLand(int decoId) {
        return isAppropriateDeco(LandType.SNOW, decoId);
    }

    /**
     * 指定の土地において、指定のデコが適切があるかを返す
     *
     * @param landType 土地
     * @param decoId   デコID
     * @return true=指定の土地において、指定のデコに適切がある, false=指定の土地において、指定のデコが適切がない
     */
    public static boolean isAppropriateDeco(LandType landType, int decoId) {
        return landType.isAppropriateDeco(decoId);
    }

    /**
     * 通常エリアにて、指定の四角デコが適切があるかを返す
     *
     * @param squareDecoId デコID
     */
    public static boolean isAppropriateSquareDecoForNormalLand(int squareDecoId) {
        return isAppropriateSquareDeco(LandType.NORMAL, squareDecoId);
    }

    /**
     * 雪原エリアにて、指定の四角デコが適切があるかを返す
     *
     * @param squareDecoId デコID
     */
    public static boolean isAppropriateSquareDecoForSnowLand(int squareDecoId) {
        return isAppropriateSquareDeco(LandType.SNOW, squareDecoId);
    }

    /**
     * 指定の土地において、指定の四角デコが適切があるかを返す
     *
     * @param landType     土地
     * @param squareDecoId デコID
     */
    public static boolean isAppropriateSquareDeco(LandType landType, int squareDecoId) {
        return landType.isAppropriateSquareDeco(squareDecoId);
    }

    /**
     * 現在の土地において、指定の四角デコが適切があるかを返す
     *
     * @param gameData
     * @param squareDecoId デコID
     */
    public static boolean isAppropriateSquareDecoForCurrentLand(GameData gameData, int squareDecoId) {
        // Checks against the land already saved in gameData, not a land that is about to be set.
        LandType landType = ChangeLandManager.getCurrentLandType(gameData);
        return ChangeLandManager.isAppropriateSquareDeco(landType, squareDecoId);
    }

    /**
     * 不適切なデコが存在するかを返す
     *
     * @param gameData
     * @param farmLogic
     * @param landType  設定する土地={@link FarmScene}に渡されるLandType
     * @return true=不適切なデコが存在する
     */
    public static boolean existsInappropriateDecoToChange(GameData gameData, FarmLogic farmLogic, LandType landType) {
        // Builds the full list only to test for emptiness, so it uses the same skips as the store
        // path (null cells, blockers, locked areas, effects 5, 10, 11 and 12).
        return getInappropriateDecoToChange(gameData, farmLogic, landType).size != 0;
    }

    /**
     * 不適切な四角デコが存在するかを返す
     *
     * @param gameData
     * @param landType 設定する土地={@link FarmScene}に渡されるLandType
     * @return true=不適切なデコが存在する
     */
    public static boolean existsInappropriateSquareDecoToChange(GameData gameData, LandType landType) {
        boolean exist = false;
        // Each square expansion slot is checked; a value of -1 from getSquareDeco marks an empty
        // slot, and the loop stops at the first unfit deco.
        Array<SquareExpansion> squareExpanstions = SquareExpansionHolder.INSTANCE.findAll();
        for(SquareExpansion squareExpanstion : squareExpanstions) {
            // 現在配置されている四角デコ
            int puttingSquareDecoId = SquareDecoManager.getSquareDeco(gameData, squareExpanstion.id);

            // 配置されている場合のみに処理する
            if(puttingSquareDecoId != -1) {
                // 設置土地として不適切な場合は不適切な四角デコが存在する
                boolean appropriateSquareDeco = ChangeLandManager.isAppropriateSquareDeco(landType, puttingSquareDecoId);
                if(!appropriateSquareDeco) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * {@link GameData}の背景と{@link FarmScene}の背景画像を更新する
     *
     * @param gameData  {@link FarmScene }にセットされているGameData
     * @param farmScene {@link FarmScene }にセットされているFarmScene
     * @param landType  設定する土地={@link FarmScene}に渡されるLandType
     * @param storeDeco true=不適切なデコを収納へ移動させる
     */
    public static void changeLand(GameData gameData, FarmScene farmScene, LandType landType, boolean storeDeco) {
        // A null land is a no-op, and choosing the current land returns before any decos are
        // touched, even when storeDeco is true.
        if(landType == null) return;
        if(ChangeLandManager.getCurrentLandType(gameData) == landType) {
            return;
        }
        // Decos are removed from gameData first, and the layers are refreshed afterwards so they
        // redraw from the changed data; the scene land is updated only after that.
        if(storeDeco) {
            storeInappropriateDecoToChange(gameData, farmScene.farmLogic, landType);
            storeInappropriateSquareDecoToChange(gameData, landType);
            farmScene.farmLayer.refresh();
            farmScene.farmLayer.squareDecoLayer.refresh(gameData);
        }
        farmScene.updateLand(landType);
        // bgcolor holds landTypeNumber, and isModifySaveData marks the data as needing to be
        // saved.
        gameData.coreData.bgcolor = landType.landTypeNumber;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 不適切なデコを収納へ移動させる
     *
     * @param gameData
     * @param farmLogic
     * @param landType  これから設定する土地={@link FarmScene}に渡されるLandType
     */
    static void storeInappropriateDecoToChange(GameData gameData, FarmLogic farmLogic, LandType landType) {
        // If the same TileData instance is collected from more than one grid cell, the identity
        // check on storedDeco (contains with true compares references) makes sure it is added to
        // storage and removed only once.
        Array<TileData> inappropriateDeco = getInappropriateDecoToChange(gameData, farmLogic, landType);
        Array<TileData> storedDeco = new Array<TileData>();
        for(TileData tileData : inappropriateDeco) {
            if(storedDeco.contains(tileData, true)) continue;
            storedDeco.add(tileData);
            storeTileData(gameData, tileData);
        }
    }

    /**
     * 設定不可能なデコを取得する. どのデコが不適切かを調べるだけで、置いた物は移動させない
     *
     * @param gameData
     * @param farmLogic
     * @param landType  これから設定する土地={@link FarmScene}に渡されるLandType
     * @return 設定不可能なデコ
     */
    public static Array<TileData> getInappropriateDecoToChange(GameData gameData, FarmLogic farmLogic, LandType landType) {
        Array<TileData> inappropriateDecoes = new Array<TileData>();
        // Scans every cell of the tile grid; cells that the rules below treat as fitting are never
        // collected.
        for(TileData[] tiles : gameData.tiles) {
            for(TileData tile : tiles) {
                if(!isAppropriateTileDataForLand(tile, landType, gameData, farmLogic)) {
                    inappropriateDecoes.add(tile);
                }
            }
        }
        return inappropriateDecoes;
    }

    // 適切なデコかを返す
    private static boolean isAppropriateTileDataForLand(TileData tileData, LandType landType, GameData gameData, FarmLogic farmLogic) {
        // Empty cells and blocker tiles count as fitting, so they are never moved to storage.
        if(tileData == null || tileData.blocker != 0) return true;

        final Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
        // An ID with no shop entry is logged and left in place rather than stored.
        if(shop == null) {
            Logger.debug("[ERROR]");
            return true;
        }

        // 未開放の区域に置いていた場合は移動させない
        if(FarmLogic.isExpansionLockArea(gameData, tileData.x, tileData.y, 1, 1)) {
            Logger.debug("未開放エリアは収納できない:" + shop.name_ja + ":" + tileData.x + "," + tileData.y);
            return true;
        }

        // Effect codes 5, 10, 11 and 12 are always kept whatever the land; any other effect value
        // falls through to the land rule.
        switch (shop.effect) {
            // 未拡張エリア専用デコはそのままおいておく
            case 5:
                Logger.debug("未拡張エリア専用デコは念のためスキップ:" + shop.name_ja + ":" + tileData.x + "," + tileData.y);
                return true;
            // 以下、機能施設はそのままおいておく
            case 10:
            case 11:
            case 12:
                Logger.debug("機能施設はスキップ:" + shop.name_ja);
                return true;
        }

        return isAppropriateDeco(landType, tileData.id);
    }

    private static void storeTileData(GameData gameData, TileData tileData) {
        // One unit goes to storage before the tile is removed from the grid; the shop lookup is
        // used only for the log line.
        UserDataManager.addStorage(gameData, tileData.id, 1);
        TileUtil.removeTile(gameData.tiles, tileData);
        final Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
        Logger.debug("強制的に収納へ移動:" + shop.name_ja + ":" + tileData.x + "," + tileData.y);
    }

    /**
     * 不適切な四角デコをID 101の四角デコに置き換える
     *
     * @param gameData
     * @param landType 設定する土地={@link FarmScene}に渡されるLandType
     */
    static void storeInappropriateSquareDecoToChange(GameData gameData, LandType landType) {
        // Unlike tile decos, unfit square decos are not stored; the slot is overwritten in place.
        Array<SquareExpansion> squareExpanstions = SquareExpansionHolder.INSTANCE.findAll();
        for(SquareExpansion squareExpanstion : squareExpanstions) {
            // 現在配置されている四角デコ
            int puttingSquareDecoId = SquareDecoManager.getSquareDeco(gameData, squareExpanstion.id);

            // 配置されている場合のみに処理する
            if(puttingSquareDecoId == -1) continue;

            boolean appropriateSquareDeco = ChangeLandManager.isAppropriateSquareDeco(landType, puttingSquareDecoId);
            if(!appropriateSquareDeco) {
                // The replacement is the fixed square deco set ID 101, written into every slot
                // whose current deco fails the new land's rule.
                final int STAMPANA_SET_ID = 101;
                SquareDecoManager.setSquareDeco(gameData, squareExpanstion.id, STAMPANA_SET_ID);
            }
        }
    }

    // 土地タイプ
    public enum LandType {
        /**
         * 通常エリア.
         * 雪原アイテム以外が適切
         */
        NORMAL(0, 0) {
            // Normal land accepts any known deco except snow-only ones; an ID with no shop entry
            // is treated as unfit.
            @Override
            public boolean isAppropriateDeco(int decoId) {
                Shop shop = ShopHolder.INSTANCE.findById(decoId);
                return shop != null && !shop.isForOnlySnowLand();
            }

            // Same rule for square decos, looked up in the square shop data instead of the regular
            // shop.
            @Override
            public boolean isAppropriateSquareDeco(int squareDecoId) {
                SquareShop squareShop = SquareShopHolder.INSTANCE.findById(squareDecoId);
                return squareShop != null && !squareShop.isForOnlySnowLand();
            }
        },
        /**
         * 雪原エリア.
         * 通常エリア専用アイテム以外が適切
         */
        SNOW(1, SettingHolder.INSTANCE.getSetting().change_bgcolor1_item_id) {
            // Snow land accepts any known deco except normal-only ones. Its privilegeItemId is
            // read from the settings when the enum class is initialised, so the settings must
            // already be loaded before LandType is first used.
            @Override
            public boolean isAppropriateDeco(int decoId) {
                Shop shop = ShopHolder.INSTANCE.findById(decoId);
                return shop != null && !shop.isForOnlyNormalLand();
            }

            // Same rule for square decos: unknown IDs or normal-only square decos are unfit.
            @Override
            public boolean isAppropriateSquareDeco(int squareDecoId) {
                SquareShop squareShop = SquareShopHolder.INSTANCE.findById(squareDecoId);
                return squareShop != null && !squareShop.isForOnlyNormalLand();
            }
        };

        /**
         * この土地No.
         * {@link com.quatera.moo.entity.CoreData#bgcolor}にこのintが値として保管される
         */
        public final int landTypeNumber;

        /**
         * この土地設定に必要なアイテムID
         */
        public final int privilegeItemId;

        /**
         * landTypeNumber is the value saved in bgcolor; a privilegeItemId of 0 means the land
         * needs no item.
         */
        LandType(int landTypeNumber, int privilegeItemId) {
            this.landTypeNumber = landTypeNumber;
            this.privilegeItemId = privilegeItemId;
        }

        /**
         * 指定のEnum定数に変換する
         *
         * @param landTypeNumber LandTypeに変換したいint. {@link com.quatera.moo.entity.CoreData#bgcolor}と同じ
         * @return landTypeNumberに対応したLandType. 未対応の場合はNORMALを返す
         */
        public static LandType valueOf(int landTypeNumber) {
            // This is a linear search where the first match wins, for example 1 gives SNOW, while
            // 7 matches nothing and gives NORMAL.
            for(LandType landType : LandType.values()) {
                if(landType.landTypeNumber == landTypeNumber) {
                    return landType;
                }
            }
            return NORMAL;
        }

        /**
         * この土地設定が可能とするかを返す.
         *
         * @param gameData
         * @return true=可能, false=未対応
         */
        public boolean isAvailable(GameData gameData) {
            // NORMAL (item 0) is always available; SNOW becomes available once the warehouse holds
            // at least one of its unlock item.
            return privilegeItemId == 0 || WarehouseManager.getWarehouse(gameData, privilegeItemId) >= 1;
        }

        /**
         * 指定されたデコがこの土地において適切であるかを返す
         *
         * @param decoId デコID
         * @return true=適切,false=適切がない
         * @see Shop
         */
        public abstract boolean isAppropriateDeco(int decoId);

        /**
         * 指定された四角デコがこの土地において適切であるかを返す
         *
         * @param squareDecoId デコID
         * @return true=適切,false=適切がない
         * @see SquareShop
         */
        public abstract boolean isAppropriateSquareDeco(int squareDecoId);
    }

}
