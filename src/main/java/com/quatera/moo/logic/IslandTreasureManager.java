/*
 * Answers treasure questions by matching each static IslandTreasure's treasure_area against area
 * ids: a treasure counts as obtained exactly when its area id is in
 * gameData.coreData.island_expansion.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;

public class IslandTreasureManager {

    private IslandTreasureManager() {};


    /**
     * プレイヤーが鍵を開け宝箱の中身を手に入れた島の宝を配列に入れて返す。
     * 実装上宝をひとつも手に入れていない場合は長さが0の配列を返す。
     * @param gameData
     */
    public static Array<IslandTreasure> getObtainedTreasures(GameData gameData) {
        // Order follows IslandTreasureHolder.findAll(); the size of this array is what
        // IslandAirPressureManager uses to choose the pressure rate.
        final Array<IslandTreasure> result = new Array<>();
        for (final IslandTreasure treasure : IslandTreasureHolder.INSTANCE.findAll()) {
            if (gameData.coreData.island_expansion.contains(treasure.treasure_area)) {
                result.add(treasure);
            }
        }
        return result;
    }

    /**
     * 島エリアを引数にとり、そのエリアに設置された宝データを返す。
     * @param island　島エリアデータ
     * @return 該当する宝データ。存在しない場合はnull
     */
    public static IslandTreasure getIslandTreasureOf(IslandArea island) {
        // Returns the first treasure whose area matches; any later treasure for the same area is
        // never returned.
        for (final IslandTreasure treasure : IslandTreasureHolder.INSTANCE.findAll()) {
            if (island.id == treasure.treasure_area) {
                return treasure;
            }
        }
        return null;
    }

    /**
     * 引数で指定したIslandTreasureを手に入れているか否かを返す
     * @param gameData
     * @param treasure
     */
    public static boolean hasIslandTreasure(GameData gameData, IslandTreasure treasure) {
        // Same test as getObtainedTreasures, without building an array.
        return gameData.coreData.island_expansion.contains(treasure.treasure_area);
    }
}
