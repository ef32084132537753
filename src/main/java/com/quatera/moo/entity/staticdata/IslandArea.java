/*
 * Holds one row of the island area static data as public snake_case fields for Jackson binding.
 * Rows sort and compare equal by id alone, so every other field is ignored for ordering and
 * equality. IslandAreaHolder reads initial_area_flag to separate starting areas from expandable
 * ones.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Unknown JSON properties are skipped, so extra columns in the data don't make binding fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandArea implements Comparable<IslandArea> {
    public int id; // 無人島エリアID
    public int unlocked_flag;
    public int[] required_expansion_id; // 必要拡張エリアID
    public int[] start_xy_position;
    public int[] end_xy_position;
    public int[] board_position;
    public int display_priority;
    public int display_type;
    public int display_direction;
    public int required_item1_id;
    public int required_item1_number;
    public int required_item2_id;
    public int required_item2_number;
    public int required_item3_id;
    public int required_item3_number;
    /**
     * IslandAreaHolder.findIslandExpansionAreas leaves out any row where this is exactly 1.
     */
    public int initial_area_flag;

    @Override
    public int compareTo(IslandArea o) {
        return this.id - o.id;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof IslandArea) {
            IslandArea ie = (IslandArea)obj;
            if (this.id == ie.id) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        // The int arrays go through Arrays.toString so their contents print, not array references.
        return "IslandArea{" +
                "id=" + id +
                ", unlocked_flag=" + unlocked_flag +
                ", required_expansion_id=" + Arrays.toString(required_expansion_id) +
                ", start_xy_position=" + Arrays.toString(start_xy_position) +
                ", end_xy_position=" + Arrays.toString(end_xy_position) +
                ", board_position=" + Arrays.toString(board_position) +
                ", display_priority=" + display_priority +
                ", display_type=" + display_type +
                ", display_direction=" + display_direction +
                ", required_item1_id=" + required_item1_id +
                ", required_item1_number=" + required_item1_number +
                ", required_item2_id=" + required_item2_id +
                ", required_item2_number=" + required_item2_number +
                ", required_item3_id=" + required_item3_id +
                ", required_item3_number=" + required_item3_number +
                '}';
    }
}
