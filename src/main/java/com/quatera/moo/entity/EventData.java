/*
 * Holds one event's id, progress, completed goal count and shown flag; type takes a value from the
 * nested Type constants.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventData {
    public static class Type {
        public static final int PERSONAL = 0;
        public static final int COOP = 1;
    }

    public String id;
    public int type;
    public int progress;
    public int completed_goal;
    public boolean isDisplayed;
}
