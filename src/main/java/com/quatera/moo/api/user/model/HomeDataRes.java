/*
 * Home-data response that adds a raw byte payload to ApiResponse; toString appends the payload's
 * byte count, not its contents.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeDataRes extends ApiResponse {
    public byte[] homeData;

    @Override
    public String toString() {
        String s = super.toString();
        return "HomeDataRes {" + s + " homeData:" + homeData.length + "bytes }";
    }
}
