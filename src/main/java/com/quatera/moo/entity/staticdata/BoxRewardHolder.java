/*
 * Collects every box_reward row whose teble_type equals the requested table type into a new Array,
 * in findAll() order. No match yields an empty array rather than null.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class BoxRewardHolder extends AbstractHolder<BoxReward> {
    public static final BoxRewardHolder INSTANCE = new BoxRewardHolder();

    public BoxRewardHolder() {
        super("box_reward", BoxReward.class);
    }

    public Array<BoxReward> findByTableType(int tableType) {
        Array<BoxReward> all = INSTANCE.findAll();
        Array<BoxReward> result = new Array<>(BoxReward.class);
        for (BoxReward boxReward : all) {
            if (boxReward.teble_type == tableType) {
                result.add(boxReward);
            }
        }

        return result;
    }

}
