/*
 * Loads expansion_map records and files each one by set_area in the custom hook: EXPANSION records
 * go into a map keyed by farm position, and all others go into a ground list. Lookups rebuild the
 * same key from a grid cell through PositionUtil.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.framework.PositionUtil;

public class ExpansionMapHolder extends AbstractHolder<ExpansionMap> {
    public static ExpansionMapHolder INSTANCE = new ExpansionMapHolder();

    private final ObjectMap<String, ExpansionMap> expansion = new ObjectMap<>(128);
    private final Array<ExpansionMap> ground = new Array<>(false, 128, ExpansionMap.class);

    private ExpansionMapHolder() {
        super("expansion_map", ExpansionMap.class);
    }

    @Override
    protected void custom(ExpansionMap entity) {
        switch (entity.set_area) {
            case ExpansionMap.Area.EXPANSION:
                // Needs set_position to hold at least two entries, x then y; a later record on the
                // same cell replaces the earlier one.
                expansion.put(toKey(entity.set_position[0], entity.set_position[1]), entity);
                break;
            case ExpansionMap.Area.GROUND:
            default:
                ground.add(entity);
                break;
        }
    }

    /**
     * Converts the grid cell to a farm position and joins the two floats with '_', so a farm
     * position of 1.5 and 2.0 gives the key "1.5_2.0".
     */
    private String toKey(final int x, final int y) {
        final StringBuilder sb = new StringBuilder(16);
        final float[] position = PositionUtil.getFarmPosition(x, y);
        sb.append(position[0]).append('_').append(position[1]);
        return sb.toString();
    }

    /**
     * Returns null when no expansion record sits on that cell.
     */
    public ExpansionMap findExpansionByPosition(int x, int y) {
        return expansion.get(toKey(x, y));
    }

    /**
     * Hands out the holder's own list, so any change a caller makes is seen by every later caller.
     */
    public Array<ExpansionMap> findGround() {
        return ground;
    }

}
