package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Cargo create Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoCreateReq {
    /** boss name */
    public String code;
    /** boss lv */
    public int lv;
    /** Player ID of the publisher */
    public String id;
    /** Client version */
    public String clientVersion;
    /** target type */
    public int targetType;

    /**
     * Used only for logging; the fields are appended in declaration order without separators
     * between them.
     */
    @Override
    public String toString() {
        return "CargoCreateReq {" +
                "code = " +
                code +
                "lv = " +
                lv +
                "id = " +
                id +
                "version = " +
                clientVersion +
                "targetType = " +
                targetType
                ;
    }
}
