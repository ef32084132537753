/*
 * Holds the server's reply to executing help, read by Jackson with unknown fields skipped: the
 * current point total and a helpResult code.
 */
package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Help execution Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpProcessRes extends ApiResponse {
    /** current points */
    public int currentPoint;
    /** help result */
    public int helpResult;

    @Override
    public String toString() {
        // Only these two fields are printed; inherited ApiResponse fields are left out because
        // super.toString is not called.
        return "HelpProcessRes{" +
                "currentPoint=" + currentPoint +
                ", helpResult=" + helpResult +
                '}';
    }
}
