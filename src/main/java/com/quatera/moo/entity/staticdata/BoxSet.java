/*
 * One box_set row pairing a box_type with the box_amount weight that BoxSetHolder uses for its
 * random pick; rows sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BoxSet implements Comparable<BoxSet> {

    public int id;
    public int box_type;
    public int box_amount;

    @Override
    public int compareTo(BoxSet o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "BoxSet{" +
                "id=" + id +
                '}';
    }
}
