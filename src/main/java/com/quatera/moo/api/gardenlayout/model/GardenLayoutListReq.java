/*
 * Request body asking for the garden layouts under one code, which is the only field it carries.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutListReq {
    public String code;

    @Override
    public String toString() {
        return "GardenLayoutListReq{"
                + "code='" + code + '\''
             + '}';
    }
}
