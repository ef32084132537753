/*
 * Reply to a thumbnail request, carrying GardenThumbnail entries plus the sessionId and cryptoKey
 * inherited from ApiResponse.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutThumbnailRes extends ApiResponse {
    /**
     * Each entry carries its own code and frameId, which pair it with a layout.
     */
    public GardenThumbnail[] thumbnails;

    @Override
    public String toString() {
        return "GardenLayoutThumbnailRes{"
                + "thumbnails=" + Arrays.toString(thumbnails)
             + ", cryptoKey=" + Arrays.toString(cryptoKey)
             + ", sessionId='" + sessionId + '\''
             + '}';
    }
}
