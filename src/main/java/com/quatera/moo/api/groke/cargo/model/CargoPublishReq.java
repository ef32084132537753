package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Cargo publish Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoPublishReq {
    /** boss name */
    public String code;
    /**
     * Null unless the caller sets it; carried with code to identify the event being published.
     */
    public String grokeEventId;
    /** Client version */
    public String clientVersion;
    /** target type */
    public int targetType;
}
