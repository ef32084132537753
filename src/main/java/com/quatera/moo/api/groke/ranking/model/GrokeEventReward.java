/*
 * One reward entry of the event read from JSON: a border number, the present type and code, and a
 * value; unknown fields are ignored.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventReward {
    public int id;
    public int border;
    public int presentType;
    public String presentCode;
    public int value;

    @Override
    public String toString() {
        return "GrokeEventReward{" +
                "id=" + id +
                ", border=" + border +
                ", presentType=" + presentType +
                ", presentCode='" + presentCode + '\'' +
                ", value=" + value +
                '}';
    }
}
