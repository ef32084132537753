/*
 * Maps spot ids to each spot's adventure state, shell, ruby and start time for JSON binding.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdventureData {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdventureSpotData {
        public int state;   //アドベンチャーの状態
        public int shell;
        public int ruby;
        public long start;  //アドベンチャーが開始された時刻
    }

    public Map<Integer, AdventureSpotData> spots;

    /**
     * The map is created here, so a fresh object or JSON without a spots key gives an empty map
     * rather than null.
     */
    public AdventureData() {
        this.spots = new HashMap<>();
    }

}
