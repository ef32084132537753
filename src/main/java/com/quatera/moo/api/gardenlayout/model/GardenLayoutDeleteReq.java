/*
 * Request body that picks one layout to delete by its code and frameId; Jackson ignores any
 * unknown JSON properties when reading it.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutDeleteReq {
    public String code;
    public int frameId;

    @Override
    public String toString() {
        return "GardenLayoutDeleteReq{"
                + "code='" + code + '\''
             + ", frameId=" + frameId
             + '}';
    }
}
