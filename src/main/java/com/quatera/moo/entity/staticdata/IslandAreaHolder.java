/*
 * Singleton holder for the island_area data set, built on AbstractHolder with its table name and
 * row class. findIslandExpansionAreas returns every area except those flagged as initial.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class IslandAreaHolder extends AbstractHolder<IslandArea> {
    public static final IslandAreaHolder INSTANCE = new IslandAreaHolder();

    private IslandAreaHolder() {
        super("island_area", IslandArea.class);
    }

    public Array<IslandArea> findIslandExpansionAreas() {
        Array<IslandArea> areas = findAll();
        Array<IslandArea> result = new Array<>(areas);

        for (IslandArea area : areas) {
            if (area.initial_area_flag == 1) {
                // The `true` argument removes by identity, and only from the copy, so the array
                // findAll returned is not touched.
                result.removeValue(area, true);
            }
        }

        return result;
    }
}
