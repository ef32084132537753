/*
 * Tracks island appearances, each with grid position, box type and swept flag, plus reward and
 * table-type state.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandNyoroAppearancesData {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NyoroAppearance {
        public int x = -1;
        public int y = -1;
        public int random_box_type = -1;
        public boolean is_sweeped = false;
    }

    public boolean received_current_nyoro_rewards = false;
    /**
     * NyoroAppearance keeps Object's equals and hashCode, so this set compares entries by
     * identity.
     */
    public Set<NyoroAppearance> nyoro_appearances = new HashSet<>();
    public int old_table_type;
    public boolean has_received_first_mandril_reward = false;
}
