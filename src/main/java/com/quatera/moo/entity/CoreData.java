/*
 * Holds the player's core account values (level, XP, currencies, warehouse item counts, unlocked
 * expansions, tutorial step, icon and background color) for JSON binding. Field initializers give
 * a new player's starting values, which JSON data overwrites when present. The copy constructor
 * produces a snapshot whose collections are separate from the source's, and toString renders a
 * one-line debug view.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoreData {
    public CoreData() {
    }

    /**
     * Copies scalar fields directly and refills this object's own sets and warehouse map, so later
     * changes to the source's collections do not show here. The source's expansion and
     * island_expansion must not be null, since addAll is called on them; a null warehouse is
     * allowed and leaves this map empty.
     */
    public CoreData(CoreData coreData) {
        this.code = coreData.code;
        this.lv = coreData.lv;
        this.xp = coreData.xp;
        this.user_name = coreData.user_name;
        this.shell = coreData.shell;
        this.ruby = coreData.ruby;
        this.freeRuby = coreData.freeRuby;
        this.expansion.addAll(coreData.expansion);
        this.island_expansion.addAll(coreData.island_expansion);
        this.tutorial_progress = coreData.tutorial_progress;
        this.roulette_ticket = coreData.roulette_ticket;
        this.icon_id = coreData.icon_id;
        this.bgcolor = coreData.bgcolor;
        this.device_time = coreData.device_time;
        if (coreData.warehouse != null) {
            for (Map.Entry<Integer, Integer> e : coreData.warehouse.entrySet()) {
                this.warehouse.put(e.getKey(), e.getValue());
            }
        }
    }

    public int lv = 1;
    public int xp = 0;
    public String code;
    public String user_name;
    public int shell = 100;
    public int ruby = 100;
    public int freeRuby = 0;
    public Map<Integer, Integer> warehouse = new HashMap<>();
    public Set<Integer> expansion = new HashSet<>();
    public Set<Integer> island_expansion = new HashSet<>();
    public int tutorial_progress = 0;
    public int roulette_ticket = 0;
    public int icon_id = 0;
    public int bgcolor = 0;
    public long device_time = 0;

    /**
     * Builds the text by repeated concatenation; each collection entry ends with a comma, so a
     * warehouse of {3:5} appears as " warehouse:{3:5,}" and an empty expansion set as "
     * expansion:[]".
     */
    @Override
    public String toString() {
        String s = "{ CoreData : {";
        s += " code:" + code;
        s += " lv:" + lv;
        s += " xp:" + xp;
        s += " user_name" + user_name;
        s += " shell:" + shell;
        s += " ruby:" + ruby;
        s += " icon_id:" + icon_id;
        s += " bgcolor:" + bgcolor;
        s += " warehouse:{";
        if (warehouse != null) {
            for (Map.Entry<Integer, Integer> e : warehouse.entrySet()) {
                s += e.getKey() + ":" + e.getValue() + ",";
            }
            s += "}";
        }
        s += " tutorial:" + tutorial_progress;
        s += " device_time:" + device_time;
        s += " expansion:[";
        if (expansion != null) {
            for (Integer i : expansion) {
                s += i + ",";
            }
        }
        s += "]";
        s += " islandExpansion:[";
        if (island_expansion != null) {
            for (Integer i : island_expansion) {
                s += i + ",";
            }
        }
        s += "]";
        s += "} }";
        return s;
    }
}
