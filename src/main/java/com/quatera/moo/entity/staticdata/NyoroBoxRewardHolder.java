/*
 * Singleton holder for the nyorobox_reward data set that returns every reward belonging to one
 * table id.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class NyoroBoxRewardHolder extends AbstractHolder<NyoroBoxReward> {
    public static final NyoroBoxRewardHolder INSTANCE = new NyoroBoxRewardHolder();

    public NyoroBoxRewardHolder() {
        super("nyorobox_reward", NyoroBoxReward.class);
    }

    public Array<NyoroBoxReward> findByTableType(int tableType) {

        // Reads through INSTANCE, which is the shared holder rather than necessarily this object.
        Array<NyoroBoxReward> all = NyoroBoxRewardHolder.INSTANCE.findAll();

        // New typed array, so callers may change it; matches keep findAll order, and an unknown
        // table id gives an empty array.
        Array<NyoroBoxReward> result = new Array<>(NyoroBoxReward.class);

        for (NyoroBoxReward nbr : all) {
            if (nbr.teble_type == tableType) {
                result.add(nbr);
            }
        }

        return result;
    }
}
