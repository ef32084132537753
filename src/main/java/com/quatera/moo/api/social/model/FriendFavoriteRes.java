/*
 * Reply FriendFavorite decodes; toString lists the key bytes unsigned for its debug log.
 */
package com.quatera.moo.api.social.model;

public class FriendFavoriteRes {
public String sessionId;
public byte[] cryptoKey;
public int resultCode;

@Override
public String toString() {

	String keyStr = "[";
	for (int i = 0; i < cryptoKey.length; i++) {
		// & 0xFF prints bytes unsigned: -1 becomes 255, so {1, -1} gives "[1 255 ]".
		keyStr += (cryptoKey[i] & 0xFF) + " ";
	}
	keyStr += "]";

	String str = "FriendFavoriteRes{ sessionId:" + sessionId + " resultCode:" + resultCode + " cryptKey:" + keyStr + " }";
	return str;
}
}
