/*
 * Sale reply: a sale id, the product ids it covers, and a start and end value as longs.
 */
package com.quatera.moo.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleRes extends ApiResponse {
	public int saleId;
	/**
	 * May be absent in the JSON; Arrays.toString then prints "null".
	 */
	public String[] productIdList;
	public long startDate;
	public long endDate;

	@Override
	public String toString() {
		return "SaleRes{" +
				"saleId=" + saleId +
				", productIdList=" + Arrays.toString(productIdList) +
				", startDate=" + startDate +
				", endDate=" + endDate +
				'}';
	}
}
