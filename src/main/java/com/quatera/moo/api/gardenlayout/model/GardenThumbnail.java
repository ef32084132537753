/*
 * One thumbnail image as raw bytes, tagged with the code and frameId of its layout.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenThumbnail {
    public String code;
    public int frameId;
    public byte[] thumbnail;

    @Override
    public String toString() {
        return "GardenThumbnail{"
                + "code='" + code + '\''
             + ", frameId=" + frameId
             + ", thumbnail=" + thumbnail.length + " byte"
             + '}';
    }
}
