/*
 * Request body for the sale call: a code and a target type.
 */
package com.quatera.moo.api.campaign.model;

public class SaleReq {
	public String code;
	public int targetType;

	@Override
	public String toString() {
		return "SaleReq{" +
				"code='" + code + '\'' +
				", targetType=" + targetType +
				'}';
	}
}
