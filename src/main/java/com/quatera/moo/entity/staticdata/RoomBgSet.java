/*
 * A room background set record read from JSON, ordered ascending by id; unknown JSON fields are
 * ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomBgSet implements Comparable<RoomBgSet> {
    public int id;
    public int room_id;
    public int home_bg_id;
    public int[] set_position;
    public int category_tab;
    public int flip_flag;

    @Override
    public int compareTo(final RoomBgSet o) {
        return this.id - o.id;
    }

}
