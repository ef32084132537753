/*
 * One square expansion step read from JSON: an unlock level, a required earlier expansion, and
 * three item id and count pairs, ordered ascending by id; unknown fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareExpansion implements Comparable<SquareExpansion> {
    public int id;
    public int unlocked_lv;
    public int required_expansion_id;
    public int required_item1_id;
    public int required_item1_number;
    public int required_item2_id;
    public int required_item2_number;
    public int required_item3_id;
    public int required_item3_number;

    @Override
    public int compareTo(final SquareExpansion o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "SquareExpansion{" +
                "id=" + id +
                '}';
    }
}
