/*
 * Reply to a purchase: the home items and coupons returned, a refreshed pack list, and the
 * inherited session id and key that CoordinatePurchase.onSuccess stores. Unknown JSON fields are
 * ignored.
 */
package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Coupon;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinatePurchaseRes extends ApiResponse {
	public CoordinateItem[] homeItems;
	public Coupon[] coupons;
	public CoordinatePack[] coordinateList;

	@Override
	public String toString() {
		return "CoordinatePurchaseRes{" +
				"homeItems=" + Arrays.toString(homeItems) +
				", coupons=" + Arrays.toString(coupons) +
				", coordinateList=" + Arrays.toString(coordinateList) +
				'}';
	}
}
