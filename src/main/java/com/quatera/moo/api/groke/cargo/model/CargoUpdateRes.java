/*
 * Holds the server's reply to a cargo update, read by Jackson with unknown fields skipped: current
 * points and an updateResult code.
 */
package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Cargo update Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoUpdateRes extends ApiResponse {
    /** current points */
    public int currentPoint;
    /** update result */
    public int updateResult;

    @Override
    public String toString() {
        // Inherited ApiResponse fields are not printed, since super.toString is not called.
        return "CargoUpdateRes{" + "currentPoint=" + currentPoint + ", updateResult=" + updateResult + '}';
    }
}
