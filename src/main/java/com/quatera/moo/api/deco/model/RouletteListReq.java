/*
 * Body of the roulette list request, which RouletteList serializes to JSON.
 */
package com.quatera.moo.api.deco.model;

public class RouletteListReq {
	public String code;
	public String uuid;
	public String clientVersion;
	public int targetType;
}
