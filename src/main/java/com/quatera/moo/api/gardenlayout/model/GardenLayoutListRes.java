/*
 * Reply to a list request, carrying the layouts array together with the sessionId and cryptoKey
 * fields inherited from ApiResponse.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutListRes extends ApiResponse {
    public GardenLayout[] layouts;

    @Override
    public String toString() {
        // Both arrays print element by element; a null array prints as "null".
        return "GardenLayoutListRes{"
                + "layouts=" + Arrays.toString(layouts)
             + ", cryptoKey=" + Arrays.toString(cryptoKey)
             + ", sessionId='" + sessionId + '\''
             + '}';
    }
}
