/*
 * Singleton with a private constructor that finds the barometer row for a treasure number by
 * linear scan, returning null when no row matches.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class BarometerHolder extends AbstractHolder<Barometer> {
    public static final BarometerHolder INSTANCE = new BarometerHolder();

    private BarometerHolder() {
        super("barometer", Barometer.class);
    }

    public Barometer findByTreasureNumber(int treasureNumber) {
        // Treasure number 0 is looked up as 1, so both numbers return the same row.
        if (treasureNumber == 0) {
            return findByTreasureNumber(1);
        }

        Array<Barometer> all = findAll();
        for (Barometer barometer : all) {
            if (barometer.treasure_number == treasureNumber) {
                return barometer;
            }
        }
        return null;
    }

}
