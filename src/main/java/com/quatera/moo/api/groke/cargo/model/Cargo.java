package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Cargo information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cargo {
    /** boss ID */
    public long appearanceId;
    /** Boss name */
    public String code;
    /** boss lv */
    public int lv;
    /** slot information array */
    public Slot[] slots;
    /** Boss reward information */
    public BossReward bossReward;

    /**
     * Arrays.toString prints each slot through Slot.toString; a null slots array prints as "null"
     * rather than throwing.
     */
    @Override
    public String toString() {
        // bossReward is concatenated directly, so it prints its default object form, or "null"
        // when absent.
        return "Cargo{" + "appearanceId=" + appearanceId + ", code='" + code + '\'' + ", lv=" + lv + ", slots=" + Arrays.toString(slots) + ", bossReward=" + bossReward + '}';
    }
}
