/*
 * Finds the first enabled award (enable_flag 1) whose award_type and value_specified both match,
 * scanning findAll() and returning null when none does.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class AwardHolder extends AbstractHolder<Award> {
    public static final AwardHolder INSTANCE = new AwardHolder();

    public AwardHolder() {
        super("award", Award.class);
    }

    public Award findByType(int type, int value) {
        Array<Award> all = findAll();
        for (Award award : all) {
            if (award.enable_flag == 1 && award.award_type == type && award.value_specified == value) {
                return award;
            }
        }
        return null;
    }
}
