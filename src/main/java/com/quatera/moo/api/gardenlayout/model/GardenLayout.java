/*
 * Holds one saved garden layout as read from JSON: its code and frameId, a name, landType,
 * squareDeco and the raw layout bytes. Unknown JSON properties are skipped.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayout {
    public String code;
    public int frameId;
    public String name;
    public int landType;
    public int squareDeco;
    public byte[] layout;

    @Override
    public String toString() {
        // Arrays.toString prints the layout bytes one by one, and prints "null" for a null array.
        return "GardenLayout{"
                + "code='" + code + '\''
             + ", frameId=" + frameId
             + ", name='" + name + '\''
             + ", landType=" + landType
             + ", squareDeco=" + squareDeco
             + ", layout=" + Arrays.toString(layout)
             + '}';
    }
}
