/*
 * Response holding the asset list, plus the session id and crypto key it inherits from
 * ApiResponse.
 */
package com.quatera.moo.api.asset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetRes extends ApiResponse {
	public AssetInfo[] assetList;

	/**
	 * Arrays.toString prints "null" for a missing list. The inherited session fields are left out
	 * because super.toString is not called.
	 */
	@Override
	public String toString() {
		return "AssetRes{" +
				"assetList=" + Arrays.toString(assetList) +
				'}';
	}
}
