/*
 * Groups a player's collection progress for JSON binding: integer-keyed maps of counts or
 * statuses, sets of ids used as on/off flags, and one string-keyed roulette progress map. Every
 * field starts as an empty collection, so keys missing from the JSON leave empty values rather
 * than null.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionData {

    public Map<Integer, Integer> star_display = new HashMap<>();
    public Map<Integer, Integer> collection_status = new HashMap<>();
    public Map<Integer, Integer> chara_progress = new HashMap<>();
    public Set<Integer> deco_flag = new HashSet<>();
    public Map<String, Integer> roulette_progress = new HashMap<>();
    public Set<Integer> roulette_deco_flag = new HashSet<>();
    public Map<Integer, Integer> award_progress = new HashMap<>();
    public Map<Integer, Integer> award_clear_status = new HashMap<>();
    public Set<Integer> home_flag = new HashSet<>();
    public Set<Integer> home_bg_flag = new HashSet<>();
}
