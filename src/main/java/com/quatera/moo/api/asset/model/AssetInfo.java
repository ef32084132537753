/*
 * Describes one downloadable asset from a server list: its name, versions, type codes, URL, key
 * and IV strings, hash and size in bytes.
 */
package com.quatera.moo.api.asset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips JSON properties that have no matching field instead of failing, so the server can
 * add fields without breaking parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetInfo {
	public String fileName;
	public String clientVersion;
	public int assetVersion;
	public int assetType;
	public int resolutionType;
	public String url;
	public String secretKey;
	public String iv;
	public String hash;
	public long fileSize;

	@Override
	public String toString() {
		return "AssetInfo{"
				+ "fileName='" + fileName + '\''
				+ ", clientVersion='" + clientVersion + '\''
				+ ", assetVersion=" + assetVersion
				+ ", assetType=" + assetType
				+ ", resolutionType=" + resolutionType
				+ ", url='" + url + '\''
				+ ", secretKey='" + secretKey + '\''
				+ ", iv='" + iv + '\''
				+ ", hash='" + hash + '\''
				+ ", fileSize=" + fileSize
				+ '}';
	}
}
