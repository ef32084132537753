/*
 * A room decoration placement record read from JSON, ordered ascending by id; unknown JSON fields
 * are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomDecoSet  implements Comparable<RoomDecoSet> {
    public int id;
    public int room_id;
    public int home_id;
    public int x_position;
    public int y_position;
    public int flip_flag;

    @Override
    public int compareTo(final RoomDecoSet o) {
        return this.id - o.id;
    }

}
