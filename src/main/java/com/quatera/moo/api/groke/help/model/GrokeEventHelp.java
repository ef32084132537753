package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * HelpAvailableRes > helps
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventHelp {
    /** boss name */
    public String code;
    /** boss ID */
    public long appearanceId;
    /** Slot IDs requesting help */
    public int[] slotIds;
}
