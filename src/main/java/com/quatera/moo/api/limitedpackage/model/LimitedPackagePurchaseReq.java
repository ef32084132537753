/*
 * Request body for buying the limited package given by packageId, sent together with the client's
 * current save state: core data, user data, the tile, home and island byte arrays, API details and
 * a save mode.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.Arrays;
import java.util.List;

public class LimitedPackagePurchaseReq {
	public String code;
	public long packageId;

	public String uuid;

	public String clientVersion;

	public int targetType;
	public CoreData coreData;
	public byte[] userData;

	public byte[] tiles;
	public byte[] homeData;
	public byte[] islandTiles;

	public List<ApiDetail> details;

	public int saveMode;

	@Override
	public String toString() {
		return "LimitedPackagePurchaseReq{" +
				"code='" + code + '\'' +
				", packageId=" + packageId +
				", uuid='" + uuid + '\'' +
				", clientVersion='" + clientVersion + '\'' +
				", targetType=" + targetType +
				", coreData=" + coreData +
				", userData=" + Arrays.toString(userData) +
				", tiles=" + Arrays.toString(tiles) +
				", homeData=" + Arrays.toString(homeData) +
				", islandTiles=" + Arrays.toString(islandTiles) +
				", details=" + details +
				", saveMode=" + saveMode +
				'}';
	}
}
