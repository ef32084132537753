/*
 * One collection row holding a tab, a star count, and a reward given by type, id and number; rows
 * sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionData implements Comparable<CollectionData> {
    public int id;
    public int tab_id;
    public int star_number;
    public int reward_type;
    public int reward_id;
    public int reward_number;

    @Override
    public int compareTo(CollectionData o) {
        return this.id - o.id;
    }
}
