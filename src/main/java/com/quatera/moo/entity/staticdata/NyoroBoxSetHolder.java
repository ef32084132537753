/*
 * Singleton holder for the nyorobox_set data set that draws a box type at random, weighted by each
 * row's box_amount.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class NyoroBoxSetHolder extends AbstractHolder<NyoroBoxSet> {
    public static final NyoroBoxSetHolder INSTANCE = new NyoroBoxSetHolder();

    public NyoroBoxSetHolder() {
        super("nyorobox_set", NyoroBoxSet.class);
    }

    // 出現確率で重み付けしたボックス種別の抽選
    public int getRandomBoxType() {
        int range = 0;
        Array<NyoroBoxSet> array = findAll();
        for (NyoroBoxSet bs : array) {
            range += bs.box_amount;
        }
        // With weights 70 and 30 the range is 100; an index from 1 to 70 picks the first row and
        // one from 71 to 100 picks the second.
        int index = MathUtils.random(1, range);
        for (NyoroBoxSet bs : array) {
            if (index <= bs.box_amount) return bs.box_type;
            index -= bs.box_amount;
        }

        // Reached only if the subtraction loop finds no row, in which case the first row's type is
        // returned.
        return array.first().box_type;
    }
}
