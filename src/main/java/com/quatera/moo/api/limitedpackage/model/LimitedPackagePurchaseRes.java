/*
 * Reply to a purchase call; it declares no fields of its own, so only the inherited session id and
 * crypto key are read from it.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackagePurchaseRes extends ApiResponse {

	@Override
	public String toString() {
		return "LimitedPackagePurchaseRes{" +
				"cryptoKey=" + Arrays.toString(cryptoKey) +
				", sessionId='" + sessionId + '\'' +
				'}';
	}
}
