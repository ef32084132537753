/*
 * Body of a roulette run: which roulette, a count, the client's save state, and the code, uuid and
 * client version fields.
 */
package com.quatera.moo.api.deco.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.List;

public class RouletteReq {
	public String code;
	public int targetType;
	public String rouletteId;
	public CoreData coreData;
	public byte[] userData;
	public byte[] tiles;
	public byte[] homeData;
	public byte[] islandTiles;
	public List<ApiDetail> details;
	public int count;
	public int saveMode;
	public String clientVersion;
	public String uuid;
}
