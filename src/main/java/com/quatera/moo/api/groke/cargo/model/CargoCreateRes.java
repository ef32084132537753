/*
 * Holds the server's reply to creating a cargo, read by Jackson with unknown fields skipped, on
 * top of what ApiResponse carries.
 */
package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Cargo create Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoCreateRes extends ApiResponse {
    /** Number identifying the cargo */
    public long appearanceId;

    /** Cargo creation result */
    public int createResult;

    /** Cargo information */
    public Cargo cargo;

    public int bossTypeId;

    @Override
    public String toString() {
        // The nested cargo prints through its own toString, slots included, and a null cargo
        // prints as null.
        return "CargoCreateRes{" + "appearanceId=" + appearanceId + ", createResult=" + createResult + ", cargo=" + cargo + ", bossTypeId=" + bossTypeId + '}';
    }
}
