/*
 * Request body asking for thumbnails of several layouts at once: one code and an array of
 * frameIds. Unknown JSON properties are ignored.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutThumbnailReq {
    public String code;
    public int[] frameIds;

    @Override
    public String toString() {
        return "GardenLayoutThumbnailReq{"
                + "code='" + code + '\''
             + ", frameIds=" + Arrays.toString(frameIds)
             + '}';
    }
}
