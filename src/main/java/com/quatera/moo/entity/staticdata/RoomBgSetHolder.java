/*
 * Collects the background set records that belong to one room.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class RoomBgSetHolder extends AbstractHolder<RoomBgSet> {
    public static final RoomBgSetHolder INSTANCE = new RoomBgSetHolder();

    private RoomBgSetHolder() {
        super("room_bg_set", RoomBgSet.class);
    }

    public Array<RoomBgSet> findByRoomId(int roomId) {
        Array<RoomBgSet> result = new Array<RoomBgSet>(RoomBgSet.class);
        for (RoomBgSet deco : findAll()) {
            if (deco.room_id == roomId) {
                result.add(deco);
            }
        }
        // Sorts by id through RoomBgSet.compareTo, so callers get ascending ids whatever the load
        // order; an unknown room gives an empty array.
        result.sort();
        return result;
    }
}
