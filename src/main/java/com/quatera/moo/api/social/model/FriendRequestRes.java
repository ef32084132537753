/*
 * Reply FriendRequest decodes; Jackson skips unknown JSON fields, and toString prints id,
 * returnCode and key but not maxFriends or maxRequest.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRequestRes {
public String sessionId;
public byte[] cryptoKey;
public int returnCode;
public int maxFriends;
public int maxRequest;

@Override
public String toString() {

	String keyStr = "[";
	// Key bytes print unsigned, so a byte of -128 appears as 128.
	for (int i = 0; i < cryptoKey.length; i++) {
		keyStr += (cryptoKey[i] & 0xFF) + " ";
	}
	keyStr += "]";

	String str = "FriendRequestRes{ sessionId:" + sessionId + " returnCode:" + returnCode + " cryptKey:" + keyStr + " }";
	return str;
}


}
