/*
 * Saved travel progress: destinations with per-destination requirement maps and rediscovery times,
 * the travel team, meet counters, displayed indices, event fields and material reward bookkeeping.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelData {
  public int letter_chara;
  /**
   * The capacities 6 here and 3 for travel_team only presize the lists; they put no limit on the
   * number of entries.
   */
  public List<TravelDestinationData> destinations = new ArrayList<>(6);
  public List<Integer> travel_team = new ArrayList<>(3);
  public Map<Integer, Integer> explore_meet_count = new HashMap<>();
  public Map<Integer, Integer> not_meet_counts = new HashMap<>();
  /**
   * 表示済みのindex
   */
  public Set<Integer> displayed = new HashSet<>(32);
  public String event_id = "";
  /**
   * Defaults to -1, alongside an empty event_id.
   */
  public int event_index = -1;
  public int total_count;
  /**
   * 素材アイテムの報酬
   */
  public Map<Integer, Integer> rewardMaterialItem = new HashMap<>();

  /**
   * 素材アイテム個数
   */
  public int material_item_count = 0;
  /**
   * rewardMaterialItem の更新時刻
   */
  public long update_material_reward_item_millis;
  public long event_last_exec;

  /**
   * The ignore-unknown rule applies per class, so it is repeated for this nested type.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class TravelDestinationData {
    public int id;
    public final Map<Integer, Integer> required = new HashMap<>(4);
    /**
     * 再発見までの時間
     */
    public long next_found_time;
  }

}
