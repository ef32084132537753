/*
 * Reply to the roulette list, holding its own session id and key rather than inheriting them.
 */
package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RouletteListRes {
	public String sessionId;
	public byte[] cryptoKey;
	public Roulette[] rouletteList;

	@Override
	public String toString() {
		String key = "[";
		// Each key byte is masked with 0xFF to print it unsigned, so the byte -1 appears as 255
		// and 16 stays 16.
		for (int i = 0; i < cryptoKey.length; i++) {
			key += (cryptoKey[i] & 0xFF) + " ";
		}
		key += "]";
		String result = "RouletteListRes{ sessionId:" + this.sessionId + " cryptKey:" + key;
		result += " rouletteList [";
		if (this.rouletteList != null) {
			for (Roulette rouletteList : this.rouletteList) {
				result += rouletteList;
			}
		}
		result += "] }";
		return result;
	}
}
