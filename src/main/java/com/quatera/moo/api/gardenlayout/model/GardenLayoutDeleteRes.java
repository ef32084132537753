/*
 * Reply to a delete request; it adds no fields to those it inherits from ApiResponse.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutDeleteRes extends ApiResponse {
}
