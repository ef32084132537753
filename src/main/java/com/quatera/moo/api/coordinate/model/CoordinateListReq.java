/*
 * Body of the coordinate list request, which CoordinateList's constructor turns into JSON; it
 * carries no Jackson annotations.
 */
package com.quatera.moo.api.coordinate.model;

public class CoordinateListReq {
	public String code;
	public String clientVersion;
	public int targetType;

	@Override
	public String toString() {
		return "CoordinateListReq{" +
				"code='" + code + '\'' +
				", clientVersion='" + clientVersion + '\'' +
				", targetType=" + targetType +
				'}';
	}
}
