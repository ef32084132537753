/*
 * A recycle record read from JSON, found by its deco_type and rarity pair; deco_type is compared
 * against the constants below.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recycle implements Comparable<Recycle> {
    public static final int LIMIT_DECO_TYPE = 1;
    public static final int HOME_DECO_TYPE = 2;

    public int id;
    public int deco_type;
    public int rarity;
    public int recycle_ber;

    @Override
    public int compareTo(Recycle o) {
        return id - o.id;
    }
}
