/*
 * A character placement for one scene of a square shop item, read from JSON; group_id ties several
 * links together, and the ordering is by id. Unknown fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareCharaLink implements Comparable<SquareCharaLink> {
    public int id;
    public int square_id;
    public int scene_id;
    public int group_id;
    public int chara_id;
    public int flip_flag;
    public int[] chara_position;
    public int chara_layer_priority;
    public int deco_layer_priority;
    public String[] chara_layer;
    public String[] extra_layer;

    @Override
    public int compareTo(final SquareCharaLink o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        // Prints only the id.
        return "SquareCharaLink{" +
                "id=" + id +
                '}';
    }

}
