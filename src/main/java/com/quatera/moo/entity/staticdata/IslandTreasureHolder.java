/*
 * Singleton holder for the island_treasure data set that filters out disabled treasures right
 * after the base class loads the rows.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;

public class IslandTreasureHolder extends AbstractHolder<IslandTreasure> {
    public static final IslandTreasureHolder INSTANCE = new IslandTreasureHolder();

    private IslandTreasureHolder() {
        super("island_treasure", IslandTreasure.class);
    }

    @Override
    public void load() throws IOException {
        // The base load has to run first so there are rows to filter.
        super.load();

        // 無効なお宝は除外する
        Array<IslandTreasure> array = findAll();
        for (IslandTreasure treasure : array) {
            if (treasure.able_flag == 0) {
                // Removes the entry stored under this row's id from the inherited map.
                map.remove(treasure.id);
            }
        }
    }
}
