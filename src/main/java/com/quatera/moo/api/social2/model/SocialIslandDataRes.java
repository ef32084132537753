/*
 * Reply for SocialIslandData; islandTiles is kept as a single string here with no parsing, and
 * extra JSON properties in the reply are ignored.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SocialIslandDataRes extends ApiResponse {
    public String islandTiles;

    @Override
    public String toString() {
        return "SocialIslandDataRes{" +
                "islandTiles='" + islandTiles + '\'' +
                '}';
    }
}
