/*
 * Reply to a roulette run with the items and coupons returned, a refreshed roulette list and
 * grokeCurrentPoint.
 */
package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Coupon;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RouletteRes extends ApiResponse {
	public Item[] items;
	public Coupon[] coupons;
	public Roulette[] rouletteList;
	public int grokeCurrentPoint;

	@Override
	public String toString() {
		// cryptoKey and sessionId are not declared here and come from ApiResponse; this toString
		// prints them, unlike the other response classes.
		return "RouletteRes{" +
				"items=" + Arrays.toString(items) +
				", coupons=" + Arrays.toString(coupons) +
				", rouletteList=" + Arrays.toString(rouletteList) +
				", grokeCurrentPoint=" + grokeCurrentPoint +
				", cryptoKey=" + Arrays.toString(cryptoKey) +
				", sessionId='" + sessionId + '\'' +
				'}';
	}
}
