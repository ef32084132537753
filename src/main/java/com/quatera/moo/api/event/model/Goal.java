/*
 * One goal threshold and its reward, decoded from the goal arrays of an event reply, with unknown
 * properties ignored.
 */
package com.quatera.moo.api.event.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Goal {

    public int goal;
    public int rewardType;
    public String rewardItem;
    public int rewardValue;

    @Override
    public String toString() {
        // For example, goal 10, rewardType 1, rewardItem null and rewardValue 5 print as { goal:10
        // rewardType:1 rewardItem:null rewardValue:5}.
        return "{ goal:" + goal + " rewardType:" + rewardType + " rewardItem:" + rewardItem + " rewardValue:" + rewardValue + "}";
    }
}
