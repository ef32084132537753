/*
 * List reply with a new session id and key plus Friend entries, printable for logs.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendListRes {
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

	String str = "FriendListRes{ sessionId:" + sessionId + " cryptKey:" + keyStr;
	str += " friendList [";
	// A null userList prints as "friendList []"; each Friend appends its own toString with no
	// separator.
	if (userList != null) {
		for (Friend f : userList) {
			str += f;
		}
	}
	str += "] }";
	return str;
}
}
