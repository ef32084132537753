/*
 * Request body for the bonus call, with a code, a target type and the client version, serialized
 * to JSON by Bonus.
 */
package com.quatera.moo.api.campaign.model;

public class BonusReq {
	public String code;
	public int targetType;
	public String clientVersion;

	@Override
	public String toString() {
		return "BonusReq{" +
				"code='" + code + '\'' +
				", targetType=" + targetType +
				", clientVersion='" + clientVersion + '\'' +
				'}';
	}
}
