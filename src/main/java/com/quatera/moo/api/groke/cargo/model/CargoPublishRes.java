/*
 * Holds the server's reply to publishing a cargo, read by Jackson with unknown fields skipped:
 * point and delivery counters, a publishResult code and two slot-ID arrays.
 */
package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

/**
 * Cargo publish Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoPublishRes extends ApiResponse {
    /** current points */
    public int currentPoint;
    /** Number of delivered slots */
    public int completedCount;
    /** boss cleared */
    public int completed;
    /** Slot IDs required for delivery */
    public int[] requiredSlotIds;
    /** publish result */
    public int publishResult;
    public int[] completedSlotIds;

    @Override
    public String toString() {
        // Arrays.toString prints each array's contents, or null, instead of an identity hash; the
        // publishResult value appears under the label publishRes.
        return "CargoPublishRes{" +
                "currentPoint=" + currentPoint +
                ", completedCount=" + completedCount +
                ", completed=" + completed +
                ", requiredSlotIds=" + Arrays.toString(requiredSlotIds) +
                ", publishRes=" + publishResult +
                ", completedSlotIds=" + Arrays.toString(completedSlotIds) +
                '}';
    }
}
