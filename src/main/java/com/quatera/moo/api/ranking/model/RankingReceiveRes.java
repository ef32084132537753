/*
 * Reply of RankingReceive, carrying a Coupon array from the mailbox model. The array starts empty,
 * so a reply without coupons leaves it empty rather than null.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Coupon;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingReceiveRes extends ApiResponse {
	public Coupon[] coupons = new Coupon[0];

	@Override
	public String toString() {
		return "RankingReceiveRes{" +
				"coupons=" + Arrays.toString(coupons) +
				'}';
	}
}
