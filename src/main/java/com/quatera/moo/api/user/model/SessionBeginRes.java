/*
 * Session-begin response with no fields of its own; it relies on ApiResponse and wraps that text
 * in toString.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionBeginRes extends ApiResponse {

    @Override
    public String toString() {
        return "SessionBeginRes {" + super.toString() + " }";
    }
}
