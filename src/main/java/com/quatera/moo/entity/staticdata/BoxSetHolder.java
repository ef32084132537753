/*
 * Singleton over box_set rows whose one lookup draws a box_type at random, with each row's chance
 * proportional to its box_amount.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class BoxSetHolder extends AbstractHolder<BoxSet> {
    public static final BoxSetHolder INSTANCE = new BoxSetHolder();

    public BoxSetHolder() {
        super("box_set", BoxSet.class);
    }

    // weighted random pick by box_amount
    public int getRandomBoxType() {
        // Sums all weights, draws from 1 to range inclusive, then subtracts weights in turn. For
        // example, amounts 3 and 5 give range 8, and a draw of 6 skips the first row (6 > 3,
        // leaving 3) and returns the second row's box_type.
        int range = 0;
        Array<BoxSet> array = findAll();
        for (BoxSet boxSet : array) {
            range += boxSet.box_amount;
        }
        int random = MathUtils.random(1, range);
        for (BoxSet boxSet : array) {
            if (random <= boxSet.box_amount) {
                return boxSet.box_type;
            }
            random -= boxSet.box_amount;
        }
        return array.first().box_type;
    }
}
