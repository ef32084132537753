/*
 * Request body for the limited-package list call, carrying a code and the client version string.
 */
package com.quatera.moo.api.limitedpackage.model;

public class LimitedPackageListReq {
	public String code;

	public String clientVersion;

	@Override
	public String toString() {
		return "LimitedPackageListReq{" +
				"code='" + code + '\'' +
				", clientVersion='" + clientVersion + '\'' +
				'}';
	}
}
