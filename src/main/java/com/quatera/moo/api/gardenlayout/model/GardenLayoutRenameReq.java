/*
 * Request body that gives the layout picked out by code and frameId the new name held in name;
 * unknown JSON properties are ignored on read.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutRenameReq {
    public String code;
    public int frameId;
    public String name;

    @Override
    public String toString() {
        return "GardenLayoutRenameReq{"
                + "code='" + code + '\''
             + ", frameId=" + frameId
             + ", name='" + name + '\''
             + '}';
    }
}
