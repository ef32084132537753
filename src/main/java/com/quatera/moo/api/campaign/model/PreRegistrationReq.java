/*
 * Request body for pre-registration with code, serial code, client version and target type.
 * toString leaves out the serial code.
 */
package com.quatera.moo.api.campaign.model;

public class PreRegistrationReq {
	public String code;
	public String serialCode;
	public String clientVersion;
	public int targetType;

	@Override
	public String toString() {
		return "PreRegistrationReq { code:" + this.code + " clientVersion:" + this.clientVersion + " targetType:" + this.targetType + " }";
	}
}
