/*
 * Holder for explore records that adds a dinner-item query by unlock level.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.HashSet;
import java.util.Set;

public class ExploreHolder extends AbstractHolder<Explore> {
    public static final ExploreHolder INSTANCE = new ExploreHolder();

    public ExploreHolder() {
        super("explore", Explore.class);
    }

    /**
     * Collects reward_dinner_item_id for each exploration with unlocked_lv at or below level. The
     * HashSet drops repeats, so three explorations sharing item 5 give 5 once; the order is
     * unspecified, and the result is empty when nothing matches.
     */
    public Array<Integer> findDinnerItemIdByUnlockLevel(int level) {
        Set<Integer> tmp = new HashSet<>();
        for(Explore data : findAll()) {
            if(data.unlocked_lv <= level) {
                tmp.add(data.reward_dinner_item_id);
            }
        }
        Array<Integer> result = new Array<>(tmp.toArray(new Integer[tmp.size()]));
        return result;
    }
}
