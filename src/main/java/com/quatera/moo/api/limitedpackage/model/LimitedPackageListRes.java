/*
 * Reply to the list call: the package list plus the session id and crypto key inherited from
 * ApiResponse.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackageListRes extends ApiResponse {
	public List<LimitedPackage> limitedPackageList;

	@Override
	public String toString() {
		return "LimitedPackageListRes{" +
				"limitedPackageList=" + limitedPackageList +
				", cryptoKey=" + Arrays.toString(cryptoKey) +
				", sessionId='" + sessionId + '\'' +
				'}';
	}
}
