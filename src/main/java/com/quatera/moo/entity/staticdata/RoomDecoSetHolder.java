/*
 * Collects the decoration set records that belong to one room.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class RoomDecoSetHolder extends AbstractHolder<RoomDecoSet> {
    public static final RoomDecoSetHolder INSTANCE = new RoomDecoSetHolder();

    private RoomDecoSetHolder() {
        super("room_deco_set", RoomDecoSet.class);
    }

    public Array<RoomDecoSet> findByRoomId(int roomId) {
        Array<RoomDecoSet> result = new Array<RoomDecoSet>(RoomDecoSet.class);
        for (RoomDecoSet deco : findAll()) {
            if (deco.room_id == roomId) {
                result.add(deco);
            }
        }
        // Unlike the background lookup, no sort happens here, so entries keep findAll order; an
        // unknown room gives an empty array.
        return result;
    }
}
