/*
 * Holds the player's home space: deco and background storage counts by id, lists of newly obtained
 * deco ids, rooms by id, and the creation data. Every field starts non-null, so missing JSON keys
 * leave empty values.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeData {
    public Map<Integer, Integer> home_deco_storage = new HashMap<>();
    public Map<Integer, Integer> home_bg_storage = new HashMap<>();
    public List<Integer> new_home_deco = new ArrayList<>();
    public List<Integer> new_home_bg_deco = new ArrayList<>();
    public Map<Integer, HomeRoomData> rooms = new HashMap<>();
    public HomeCreateData home_create_data = new HomeCreateData();//家と家具制作のデータを入れる
}
