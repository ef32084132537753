package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Help available Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpAvailableReq {
    /** target type */
    public int targetType;
    /** boss name */
    public String code;
    /** player IDs to look up */
    public String[] targetIds;
    /** Client version */
    public String clientVersion;
}
