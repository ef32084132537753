/*
 * Reply FriendGarden decodes: new session id and key, raw userData and tiles bytes, and a
 * CoreData.
 */
package com.quatera.moo.api.social.model;

import com.quatera.moo.entity.CoreData;

public class FriendGardenRes {
public String sessionId;
public byte[] cryptoKey;
public byte[] userData;
public byte[] tiles;
public CoreData coreData;

@Override
public String toString() {

	// cryptoKey, userData and tiles are each printed with the same loop; all three must be
	// non-null, as none is checked before .length.
	String keyStr = "[";
	for (int i = 0; i < cryptoKey.length; i++) {
		keyStr += (cryptoKey[i] & 0xFF) + " ";
	}
	keyStr += "]";

	String userDataStr = "[";
	for (int i = 0; i < userData.length; i++) {
		userDataStr += (userData[i] & 0xFF) + " ";
	}
	userDataStr += "]";

	String tilesStr = "[";
	for (int i = 0; i < tiles.length; i++) {
		tilesStr += (tiles[i] & 0xFF) + " ";
	}
	tilesStr += "]";

	String str = "FriendGardenRes{ sessionId:" + sessionId + " cryptKey:" + keyStr ;
	str += " userData:" + userDataStr;
	str += " tiles:" + tilesStr;
	str += " coreData:" + coreData;
	str += " }";
	return str;
}
}
