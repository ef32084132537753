/*
 * One milestone reward read from JSON, keyed by a clear count where GrokeEventReward uses a
 * border; otherwise it has the same present type, code and value fields.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MilestoneReward {
    public int id;
    public int clearCount;
    public int presentType;
    public String presentCode;
    public int value;

    @Override
    public String toString() {
        return "MilestoneReward{" +
                "id=" + id +
                ", clearCount=" + clearCount +
                ", presentType=" + presentType +
                ", presentCode='" + presentCode + '\'' +
                ", value=" + value +
                '}';
    }
}
