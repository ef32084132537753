package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Cargo list Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoListReq {
    /** Boss name */
    public String code;
    /** Boss names */
    public String[] codes;
    /**
     * Sent with code or codes to scope the listed cargos; left null when unset.
     */
    public String grokeEventId;
}
