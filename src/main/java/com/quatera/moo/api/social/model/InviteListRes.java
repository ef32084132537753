/*
 * Reply shaped like FriendListRes: session id, key and Friend entries, with a toString for logs.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteListRes {
public String sessionId;
public byte[] cryptoKey;
public Friend[] userList;

@Override
public String toString() {

	String keyStr = "[";
	for (int i = 0; i < cryptoKey.length; i++) {
		keyStr += (cryptoKey[i] & 0xFF) + " ";
	}
	keyStr += "]";

	String str = "InviteListRes{ sessionId:" + sessionId + " cryptKey:" + keyStr;
	str += " userList [";
	// A null userList yields "userList []" rather than an exception; cryptoKey has no such check.
	if (userList != null) {
		for (Friend f : userList) {
			str += f;
		}
	}
	str += "] }";
	return str;
}
}
