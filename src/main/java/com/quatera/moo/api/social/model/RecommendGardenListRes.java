/*
 * Reply RecommendGardenList decodes: refreshed session id and key plus RecommendGardenData
 * entries.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenListRes {
public String sessionId;
public byte[] cryptoKey;
public RecommendGardenData[] recommendList;

@Override
public String toString() {

	String keyStr = "[";
	for (int i = 0; i < cryptoKey.length; i++) {
		keyStr += (cryptoKey[i] & 0xFF) + " ";
	}
	keyStr += "]";

	String str = "RecommendGardenListRes{ sessionId:" + sessionId + " cryptKey:" + keyStr;
	// The list is labelled userList in the output; a null recommendList prints "userList []", and
	// entries are joined with no separator.
	str += " userList [";
	if (recommendList != null) {
		for (RecommendGardenData u : recommendList) {
			str += u;
		}
	}
	str += "] }";
	return str;
}
}
