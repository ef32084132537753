/*
 * One row of the island_hidebg data, linking an island area id to a hide_bg_id. Rows order and
 * compare equal by id only, like the other static data rows.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandHideBg implements Comparable<IslandHideBg> {
    public int id;
    public int island_area_id; // 無人島エリアID
    /**
     * IslandHideBgHolder.findByHideBgId looks rows up by this value.
     */
    public int hide_bg_id;

    @Override
    public int compareTo(IslandHideBg o) {
        return this.id - o.id;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof IslandHideBg) {
            IslandHideBg ie = (IslandHideBg) obj;
            if (this.id == ie.id) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "IslandArea{" +
                "id=" + id +
                ", island_area_id=" + island_area_id +
                ", hide_bg_id=" + hide_bg_id +
                '}';
    }
}
