/*
 * Two item-count maps keyed by integer ID, one for expansion and one for warehouse, both empty by
 * default. Unknown JSON properties are ignored.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareData {
  /**
   * 家具ID -> 数
   * */
  public Map<Integer, Integer> s_deco_expansion = new HashMap<>();
  /**
   * 家具ID -> 数
   * */
  public Map<Integer, Integer> s_deco_warehouse = new HashMap<>();
}
