/*
 * Base for encrypted API replies. It holds the crypto key and session id that each call copies
 * back into SessionData.
 */
package com.quatera.moo.api.common.model;

public class ApiResponse {
	public byte[] cryptoKey;
	public String sessionId;
	@Override
	public String toString() {
		String str = "[";
		for (int i = 0; i < cryptoKey.length; i++) {
			// Masking with 0xFF prints each signed byte as 0 to 255, so the byte -1 shows as 255.
			str += (cryptoKey[i] & 0x000000FF) + " ";
		}
		str += "]";
		str += " sessionId:" + sessionId;
		return str;
	}
}
