/*
 * Singleton holder for the "tips" records, adding a level filter over findAll.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class TipsHolder extends AbstractHolder<Tips> {

    public static final TipsHolder INSTANCE = new TipsHolder ();

    private TipsHolder() {
        super("tips", Tips.class);
    }

    public Array<Tips> getUnlockedTips(final int targetLv) {
        final Array<Tips> result = new Array<>();
        for (Tips data : findAll()) {
            // The level check is inclusive: with targetLv 5, tips needing level 1 or 5 pass and a
            // tip needing 10 does not.
            if (data.required_lv <= targetLv) {
                result.add(data);
            }
        }
        return result;
    }
}
