/*
 * Reply to the list request: the available packs, plus the session id and key inherited from
 * ApiResponse, which CoordinateList.onSuccess copies into the session.
 */
package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinateListRes extends ApiResponse {
	public CoordinatePack[] coordinateList;

	@Override
	public String toString() {
		return "CoordinateListRes{" +
				"coordinateList=" + Arrays.toString(coordinateList) +
				'}';
	}
}
