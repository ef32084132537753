/*
 * Model-change response that adds a uuid and an integer result to ApiResponse; toString shows the
 * inherited text and the result, but not the uuid.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelChangeRes extends ApiResponse {
    public String uuid;
    public int result;

    @Override
    public String toString() {
        String s = super.toString();
        return "ModelChangeRes {" + s + " result:" + result + " }";
    }
}
