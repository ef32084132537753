/*
 * Request body for GrokeEvent: a code, a numeric target type and the client version string.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventReq {
    public String code;
    public int targetType;
    public String clientVersion;
}
