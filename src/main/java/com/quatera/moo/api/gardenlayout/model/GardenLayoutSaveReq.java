/*
 * Request body for storing one layout, with the same code, frameId, name, landType, squareDeco and
 * layout fields as GardenLayout plus a thumbnail byte array sent alongside them.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutSaveReq {
    public String code;
    public int frameId;
    public String name;
    public int landType;
    public int squareDeco;
    public byte[] layout;
    public byte[] thumbnail;

    @Override
    public String toString() {
        // Both byte arrays are printed in full, so this string grows with the size of the
        // thumbnail.
        return "GardenLayoutSaveReq{"
                + "code='" + code + '\''
             + ", frameId=" + frameId
             + ", name='" + name + '\''
             + ", landType=" + landType
             + ", squareDeco=" + squareDeco
             + ", layout=" + Arrays.toString(layout)
             + ", thumbnail=" + Arrays.toString(thumbnail)
             + '}';
    }
}
