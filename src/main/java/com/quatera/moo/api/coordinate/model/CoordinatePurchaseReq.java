/*
 * Body of the purchase request. It names the pack by coordinatePackId and carries the client's
 * save state alongside it: core data, user data, tile and home byte arrays, details and save mode.
 */
package com.quatera.moo.api.coordinate.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.Arrays;
import java.util.List;

public class CoordinatePurchaseReq {
	public String code;
	public String uuid;
	public String coordinatePackId;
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
		return "CoordinatePurchaseReq{" +
				"code='" + code + '\'' +
				", uuid='" + uuid + '\'' +
				", coordinatePackId='" + coordinatePackId + '\'' +
				", clientVersion='" + clientVersion + '\'' +
				", targetType=" + targetType +
				", coreData=" + coreData +
				", userData=" + (Arrays.toString(userData)) +
				", tiles=" + (Arrays.toString(tiles)) +
				", homeData=" + (Arrays.toString(homeData)) +
				", islandTiles=" + (Arrays.toString(islandTiles)) +
				", details=" + details +
				", saveMode=" + saveMode +
				'}';
	}
}
