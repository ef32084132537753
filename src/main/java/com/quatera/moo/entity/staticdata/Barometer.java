/*
 * One barometer row tying a treasure number to a pressure_add value. JSON fields not declared here
 * are ignored and rows sort by ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Barometer implements Comparable<Barometer> {
    public int id;
    public int treasure_number;
    public int pressure_add;

    @Override
    public String toString() {
        return "Barometer{" +
                "id=" + id +
                ", treasure_number=" + treasure_number +
                ", pressure_add=" + pressure_add;
    }

    @Override
    public int compareTo(Barometer o) {
        return this.id - o.id;
    }
}
