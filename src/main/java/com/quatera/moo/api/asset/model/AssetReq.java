/*
 * Plain request body with the client version, resolution type and a code; its toString prints only
 * the first two.
 */
package com.quatera.moo.api.asset.model;

public class AssetReq {
	public String clientVersion;
	public int resolutionType;
	public String code;

	@Override
	public String toString() {
		return "AssetReq{" +
				"clientVersion='" + clientVersion + '\'' +
				", resolutionType=" + resolutionType +
				'}';
	}
}
